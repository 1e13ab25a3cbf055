package app.subscription;

import app.analytics.AnalyticsTracker;
import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.ui.HomeFragment;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.jinfm.utils.BottomSpacingDecoration;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Subscription;

import java.util.ArrayList;
import java.util.List;

import app.common.CacheManagerKt;
import app.common.DateUtils;
import app.common.ViewUtils;
import com.galmebex.jinfm.R;

/**
 * Fragment pre zobrazenie zoznamu predplatné v nastaveniach.
 * 
 * Hlavné funkcie:
 * - Zobrazuje zoznam všetkých predplatné (aktívne aj neaktívne)
 * - Rozdeľuje predplatné na aktívne a neaktívne
 * - Zobrazuje prázdny stav, ak žiadne predplatné nie sú
 */
public class SubscriptionSettingsFragment extends Fragment implements View.OnClickListener {
    private RecyclerView recyclerView;      // Zoznam predplatné
    private ViewGroup emptyContainer;       // Container pre prázdny stav
    private ImageView emptyIcon;            // Ikona pre prázdny stav
    private TextView emptyMessage;          // Správa pre prázdny stav
    private TextView hintText;              // Nápoveda pre prázdny stav
    private TextView actionButton;          // Tlačidlo akcie v prázdnom stave

    /**
     * Zobrazuje zoznam predplatné alebo prázdny stav.
     * Rozdeľuje predplatné na aktívne a neaktívne a vytvori prislúchajúci adaptér.
     * 
     * @param subscriptions Zoznam predplatné pre zobrazenie
     */
    private void showSubscriptions(List subscriptions) {
        // Null and empty lists both show the empty state. The icon depends on theme mode and the
        // button leads to onRetry.
        if (subscriptions == null || subscriptions.isEmpty()) {
            // Zobrazí prázdny stav
            emptyIcon.setImageDrawable(ResourcesCompat.getDrawable(JinFMApplication.getInstance().getResources(), ThemeUtils.getTheme() == 0 ? R.mipmap.mine_sub_empty_light : R.mipmap.mine_sub_empty_dark, null));
            emptyMessage.setText(getString(R.string.mine_sub_settings_empty));
            hintText.setVisibility(View.GONE);
            actionButton.setText(R.string.mine_sub_settings_browse);
            actionButton.setOnClickListener(view -> onRetry(view));
            actionButton.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyContainer.setVisibility(View.VISIBLE);
            return;
        }
        
        recyclerView.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.GONE);
        
        // Rozdelí predplatné na aktívne a neaktívne
        List activeSubscriptions = null;    // Aktívne predplatné
        // Each list stays null until its first entry, so the adapter may receive null for either
        // group. Order within a group follows the input.
        List inactiveSubscriptions = null;  // Neaktívne predplatné
        for (int i = 0; i < subscriptions.size(); i++) {
            // A subscription that is not expired counts as active.
            if (!DateUtils.isPast(((Subscription) subscriptions.get(i)).getLastServiceTime())) {
                // Predplatné je aktívne
                if (activeSubscriptions == null) {
                    activeSubscriptions = new ArrayList();
                }
                activeSubscriptions.add((Subscription) subscriptions.get(i));
            } else {
                // Predplatné je neaktívne
                if (inactiveSubscriptions == null) {
                    inactiveSubscriptions = new ArrayList();
                }
                inactiveSubscriptions.add((Subscription) subscriptions.get(i));
            }
        }
        
        // Nastaví RecyclerView
        RecyclerView recyclerView = (RecyclerView) getView().findViewById(R.id.sub_settings_list);
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new BottomSpacingDecoration());
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new SubscriptionAdapter(activeSubscriptions, inactiveSubscriptions));
    }

    /**
     * Spracúva kliknutie na tlačidlo akcie v prázdnom stave.
     * Nastaví navigačné flagy, zavolá MainActivity a spustí časovač.
     * 
     * @param view View ktorý bol kliknutý
     */
    private void onRetry(View view) {
        // Nastaví navigačné flagy
        HomeFragment.getInstance().skipNavigate = true;
        // The cast needs the clicked view's context to be MainActivity. Both flags are set before
        // navigateBack runs. After 500 ms, DelayTimer sets skipNavigate again and selects the
        // subscription tab.
        HomeFragment.getInstance().navigateOnSelect = false;
        ((MainActivity) view.getContext()).navigateBack(false);
        // Spustí odpočítavanie
        new DelayTimer(500L, 500L).start();
    }

    /**
     * Inicializuje všetky UI komponenty fragmentu.
     * Nastaví referencie na všetky TextView, ImageView a RecyclerView komponenty.
     */
    private void initView() {
        // Needs getView() to be non-null, so this runs only after onCreateView has returned the
        // layout.
        emptyContainer = getView().findViewById(R.id.sub_settings_empty);
        emptyIcon = getView().findViewById(R.id.sub_settings_empty_icon);
        emptyMessage = getView().findViewById(R.id.sub_settings_empty_message);
        hintText = getView().findViewById(R.id.sub_settings_empty_hint);
        actionButton = getView().findViewById(R.id.sub_settings_empty_action);
        recyclerView = getView().findViewById(R.id.sub_settings_list);
        getView().findViewById(R.id.sub_settings_back).setOnClickListener(this);
    }

    /**
     * OnClickListener interface implementácia.
     * Spracúva kliknutia na tlačidlá v hlavnej hlavičke.
     * 
     * @param view View ktorý bol kliknutý
     */
    @Override
    public void onClick(View view) {
        // Clicks on other ids, or after the fragment is detached, are ignored. The check also
        // guards the MainActivity cast below.
        if (view.getId() == R.id.sub_settings_back && isAdded() && (getContext() instanceof MainActivity)) {
            // Kliknutie na tlačidlo - vráti sa späť
            AnalyticsTracker.INSTANCE.setScreen("\u8a2d\u5b9a/\u8a02\u95b1\u9805\u76ee"); // "Nastavenia/Predplatné"
            ((MainActivity) getContext()).backAction();
        }
    }

    /**
     * Lifecycle metóda - volaná pri vytvorení fragmentu.
     * Nastaví analytické sledovanie pre fragment.
     * 
     * @param savedInstanceState Uložený stav aktivity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nastaví analytické sledovanie
        AnalyticsTracker.INSTANCE.setDefaultScreen("\u8a2d\u5b9a/\u8a02\u95b1\u9805\u76ee"); // "Nastavenia/Predplatné" - predvolená obrazovka
        // Logs one screen view per fragment creation, not per view recreation.
        AnalyticsTracker.INSTANCE.logCategory(
            GaDefaultEvent.DefaultEventCategory.MemberEvent, 
            new GaEvent(GaEvent.EventName.ScreenView), 
            new GaCat(GaCat.AppSection.AppOther, GaCat.Event.SubscriptionHistoryEvent.INSTANCE), 
            "2C"
        );
    }

    /**
     * Lifecycle metóda - vytvorí UI pre fragment.
     * 
     * @param inflater LayoutInflater pre nahrávanie layoutu
     * @param container Container pre view
     * @param savedInstanceState Uložený stav aktivity
     * @return Root view fragmentu
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subscription_settings, container, false);
    }

    /**
     * Lifecycle metóda - volaná pri zastavení fragmentu.
     * Nastaví obrazovku pre analytické sledovanie.
     */
    @Override
    public void onStop() {
        // Sets the same screen name that onCreate and onViewCreated use as the default.
        super.onStop();
        // Nastaví obrazovku pre analytické sledovanie
        AnalyticsTracker.INSTANCE.setScreen("\u8a2d\u5b9a/\u8a02\u95b1\u9805\u76ee");
    }

    /**
     * Lifecycle metóda - volaná po vytvorení hierarchie view.
     * Inicializuje všetky komponenty fragmentu.
     * Načíta predplatné a nastaví UI.
     * 
     * @param view Root view fragmentu
     * @param savedInstanceState Uložený stav aktivity
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.applyWindowInsets(view.findViewById(R.id.sub_settings_header));
        
        // Načíta zoznam predplatné
        List subscriptions = CacheManagerKt.buildSubscriptionList();
        // initView must run before showSubscriptions, which reads the fields it assigns.
        initView();
        showSubscriptions(subscriptions);
        
        // Nastaví predvolenú obrazovku pre analytické sledovanie
        AnalyticsTracker.INSTANCE.setDefaultScreen("\u8a2d\u5b9a/\u8a02\u95b1\u9805\u76ee"); // "Nastavenia/Predplatné" - predvolená obrazovka
    }

    /**
     * Časovač spúšťaný po kliknutí na tlačidlo akcie v prázdnom stave.
     */
    static class DelayTimer extends CountDownTimer {
        /**
         * Konštruktor časovača.
         * 
         * @param millisInFuture Celkový čas odpočítavania v milisekundách
         * @param countDownInterval Interval pre callback onTick v milisekundách
         */
        DelayTimer(long millisInFuture, long countDownInterval) {
            // Static nested class, so it holds no reference to the fragment and can still finish
            // after the fragment is gone.
            super(millisInFuture, countDownInterval);
        }

        /**
         * Callback volaný každý interval odpočítavania.
         * Prázdna implementácia - nevyžaduje progress updates.
         * 
         * @param millisUntilFinished Milisekundy zostávajúce do konca
         */
        @Override
        public void onTick(long millisUntilFinished) {
            // Nevyžaduje progress updates
        }

        /**
         * Callback volaný pri úplnom ukončení odpočítavania.
         * Nastaví navigačný flag a zavolá HomeFragment.
         */
        @Override
        public void onFinish() {
            // Nastaví navigačné flagy
            HomeFragment.getInstance().skipNavigate = true;
            // Runs 500 ms after onRetry and acts only through the HomeFragment singleton, never
            // through this fragment.
            HomeFragment.getInstance().selectSubscriptionTab(-1, -1, -1);
        }
    }
}
