package app.subscription;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.utils.ThemeUtils;
import com.galmebex.kotlin.data.Subscription;

import java.util.List;

import app.common.DateUtils;
import com.galmebex.jinfm.R;

/**
 * RecyclerView adaptér pre zoznam predplatné s podporou rôznych typov položiek.
 */
public class SubscriptionAdapter extends RecyclerView.Adapter {
    /**
     * Either list may be null or empty, so every method checks both before use.
     */
    private final List firstList;   // Prvý zoznam predplatné (aktívne)
    private final List secondList;  // Druhý zoznam predplatné (neaktívne)
    /**
     * Refers to firstList or secondList itself, never a copy, and onBindViewHolder points it at
     * the list of the row being bound.
     */
    private List items;             // Aktuálne zobrazované položky

    /**
     * Konštruktor adaptéra.
     * 
     * @param activeList Zoznam aktívnych predplatné
     * @param inactiveList Zoznam neaktívnych predplatné
     */
    public SubscriptionAdapter(List activeList, List inactiveList) {
        firstList = activeList;
        secondList = inactiveList;
        // Starts on firstList when it has entries, otherwise on secondList, which is null when
        // inactiveList was null.
        if (activeList != null && !activeList.isEmpty()) {
            items = activeList;
        } else {
            items = inactiveList;
        }
    }

    /**
     * Vytvorí gradient bitmapu pre ikonu predplatné.
     * Aplikuje vertikálny gradient s danými farbami na bitmapu ikony.
     * 
     * @param bitmap Zdrojová bitmapa ikony
     * @param startColor Začiatočná farba gradientu (hore)
     * @param endColor Koncová farba gradientu (dole)
     * @return Nová bitmapa s aplikovaným gradientom
     */
    public Bitmap applyGradient(Bitmap bitmap, int startColor, int endColor) {
        // Size is in display pixels. For example, a 48 px bitmap of density 160 on a 480 dpi
        // screen gives 48 × 480 / 160 = 144.
        int width = bitmap.getScaledWidth(JinFMApplication.getInstance().getResources().getDisplayMetrics());
        int height = bitmap.getScaledHeight(JinFMApplication.getInstance().getResources().getDisplayMetrics());

        // A new ARGB_8888 bitmap is made on each call, and the source bitmap is only read.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, 0, 0, null);

        Paint paint = new Paint();
        // Vertikálny gradient z hora nadol
        LinearGradient linearGradient = new LinearGradient(0, 0, 0, height,
                startColor, endColor, Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        // SRC_IN keeps the gradient only where the icon already has pixels, using their alpha. The
        // icon's outline is recolored top to bottom and transparent areas stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        canvas.drawRect(0, 0, width, height, paint);

        return result;
    }

    @Override
    public int getItemCount() {
        // With 3 active and 2 inactive entries this gives 2 + 1 + 3 = 6 rows. The extra row exists
        // only when secondList has entries, and null or empty lists on both sides give 0.
        int totalCount = 0;
        // Pridať počet položiek z druhého zoznamu + 1 pre placeholder
        if (secondList != null && !secondList.isEmpty()) {
            totalCount = secondList.size() + 1;
        }
        // Pridať počet položiek z prvého zoznamu
        if (firstList != null && !firstList.isEmpty()) {
            totalCount += firstList.size();
        }
        return totalCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Položka s typom 1 je placeholder
        if (secondList != null && !secondList.isEmpty()) {
            // Type 1 appears only when secondList has entries, at the position right after
            // firstList's rows. With 3 and 2 entries, position 3 is type 1 and the others type 0.
            if (firstList != null) {
                if (position == firstList.size()) {
                    return 1;   // placeholder
                }
            } else if (position == 0) {
                return 1;   // placeholder
            }
        }
        return 0;   // normálna položka predplatné
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Type-1 rows get a PlaceholderViewHolder and are never bound here.
        if (holder instanceof SubscriptionViewHolder) {
            // With 3 active and 2 inactive entries, position 5 gives 5 − 3 − 1 = 1 and positions
            // 0–2 index firstList directly. With only inactive entries, position 1 gives 0. With
            // only active entries, index equals position.
            int index = 0;
            if (firstList != null && !firstList.isEmpty()) {
                index = position > firstList.size()
                        ? position - firstList.size() - 1
                        : position;
            } else if (secondList != null && !secondList.isEmpty()) {
                index = position - 1;
            }
            // A negative result from the subtraction falls back to index 0.
            if (index < 0) {
                index = 0;
            }
            // Rows after the placeholder read secondList, the ones before it firstList.
            if (firstList != null && !firstList.isEmpty()) {
                items = position > firstList.size() ? secondList : firstList;
            }

            // Nastaví názov predplatné
            SubscriptionViewHolder.getTitleView((SubscriptionViewHolder) holder)
                    .setText(((Subscription) items.get(index)).getDisplayName());
            
            // Načíta obrázok predplatné
            if (!((Subscription) items.get(index)).getImgCover().isEmpty()) {
                Picasso.get().load(((Subscription) items.get(index)).getImgCover())
                        .into(SubscriptionViewHolder.getCoverImage((SubscriptionViewHolder) holder));
            }
            
            // Kontroluje stav predplatné (aktívne/neaktívne)
            if (!DateUtils.isPast(((Subscription) items.get(index)).getLastServiceTime())) {
                // Aktívne predplatné - gradient
                ImageViewCompat.setImageTintList(SubscriptionViewHolder.getStatusIcon((SubscriptionViewHolder) holder), ((SubscriptionViewHolder) holder).statusIconTint);
                if (ThemeUtils.getTheme() == 0) {
                    // The cast needs the icon's original layout drawable to be a BitmapDrawable,
                    // otherwise ClassCastException is thrown. Theme mode 0 uses one color pair and any other
                    // mode another. In both, the status text takes the gradient's end color.
                    Bitmap gradientImage = applyGradient(((BitmapDrawable) ((SubscriptionViewHolder) holder).statusIconDrawable).getBitmap(), androidx.core.content.ContextCompat.getColor(JinFMApplication.getInstance(), R.color.coupon_dialog_points_color), androidx.core.content.ContextCompat.getColor(JinFMApplication.getInstance(), R.color.mine_sub_gradient_light_end));
                    SubscriptionViewHolder.getStatusIcon((SubscriptionViewHolder) holder).setImageDrawable(new BitmapDrawable(JinFMApplication.getInstance().getResources(), gradientImage));
                    SubscriptionViewHolder.getStatusText((SubscriptionViewHolder) holder).setTextColor(JinFMApplication.getInstance().getColor(R.color.mine_sub_gradient_light_end));
                } else {
                    Bitmap gradientImage = applyGradient(((BitmapDrawable) ((SubscriptionViewHolder) holder).statusIconDrawable).getBitmap(), androidx.core.content.ContextCompat.getColor(JinFMApplication.getInstance(), R.color.mine_sub_gradient_dark_start), androidx.core.content.ContextCompat.getColor(JinFMApplication.getInstance(), R.color.coupon_dialog_points_color));
                    SubscriptionViewHolder.getStatusIcon((SubscriptionViewHolder) holder).setImageDrawable(new BitmapDrawable(JinFMApplication.getInstance().getResources(), gradientImage));
                    SubscriptionViewHolder.getStatusText((SubscriptionViewHolder) holder).setTextColor(JinFMApplication.getInstance().getColor(R.color.coupon_dialog_points_color));
                }
                SubscriptionViewHolder.getStatusText((SubscriptionViewHolder) holder).setText(JinFMApplication.getInstance().getString(R.string.mine_sub_status_active));
            } else {
                // Neaktívne predplatné - zafarbená ikona
                if (ThemeUtils.getTheme() == 0) {
                    // The tint is set on the ImageView itself, so it also applies to the drawable
                    // set below. The text color matches the tint in each theme mode.
                    ImageViewCompat.setImageTintList(SubscriptionViewHolder.getStatusIcon((SubscriptionViewHolder) holder), ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(JinFMApplication.getInstance(), R.color.mine_sub_expired_light)));
                    SubscriptionViewHolder.getStatusText((SubscriptionViewHolder) holder).setTextColor(JinFMApplication.getInstance().getColor(R.color.mine_sub_expired_light));
                } else {
                    ImageViewCompat.setImageTintList(SubscriptionViewHolder.getStatusIcon((SubscriptionViewHolder) holder), ColorStateList.valueOf(androidx.core.content.ContextCompat.getColor(JinFMApplication.getInstance(), R.color.mine_sub_expired_dark)));
                    SubscriptionViewHolder.getStatusText((SubscriptionViewHolder) holder).setTextColor(JinFMApplication.getInstance().getColor(R.color.mine_sub_expired_dark));
                }
                SubscriptionViewHolder.getStatusIcon((SubscriptionViewHolder) holder).setImageDrawable(ResourcesCompat.getDrawable(JinFMApplication.getInstance().getResources(), R.mipmap.mine_sub_expired, null));
                SubscriptionViewHolder.getStatusText((SubscriptionViewHolder) holder).setText(JinFMApplication.getInstance().getString(R.string.mine_sub_status_expired));
            }
            
            // Nastaví informácie o predplatnom
            SubscriptionViewHolder.getInfoText((SubscriptionViewHolder) holder).setText(JinFMApplication.getInstance().getString(R.string.mine_sub_info, DateUtils.toDateString(((Subscription) items.get(index)).getCreatedAt())));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This must agree with getItemViewType: 1 inflates the placeholder layout, and any other
        // type inflates a subscription row.
        if (viewType == 1) {
            return new PlaceholderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subscription_expired_header, parent, false));
        }
        return new SubscriptionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subscription, parent, false));
    }

    /**
     * ViewHolder pre placeholder položku.
     */
    private static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View view) {
            super(view);
        }
    }

    /**
     * ViewHolder pre položku predplatné.
     * Obsahuje všetky UI elementy potrebné pre zobrazenie detailov predplatné.
     */
    private static class SubscriptionViewHolder extends RecyclerView.ViewHolder {
        private final ImageView coverImage;   // Obrázok predplatné
        private final TextView titleView;     // Názov predplatné
        private final TextView infoText;      // Informácie o predplatnom
        private final ImageView statusIcon;   // Ikona stavu (aktívne/neaktívne)
        private final TextView statusText;    // Text stavu
        private final Drawable statusIconDrawable;
        private final ColorStateList statusIconTint;

        /**
         * Konštruktor ViewHolder-a.
         * Inicializuje všetky UI komponenty a nastaví click listener, ktorý otvorí odkaz.
         * 
         * @param view Root view položky
         */
        public SubscriptionViewHolder(View view) {
            // Child views are looked up once here and reused on every rebind of this holder.
            super(view);
            titleView = view.findViewById(R.id.subscription_title);
            coverImage = view.findViewById(R.id.subscription_cover);
            statusIcon = view.findViewById(R.id.subscription_status_icon);
            statusIconDrawable = statusIcon.getDrawable();
            statusIconTint = ImageViewCompat.getImageTintList(statusIcon);
            statusText = view.findViewById(R.id.subscription_status_text);
            infoText = view.findViewById(R.id.subscription_info);
            // Click listener, ktorý otvorí odkaz z reťazcového zdroja
            view.findViewById(R.id.subscription_manage).setOnClickListener(v -> {
                // Every row opens the same URL from a string resource, whichever subscription is
                // bound. startActivity throws ActivityNotFoundException when no app handles this
                // ACTION_VIEW intent.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(JinFMApplication.getInstance().getString(R.string.mine_sub_manage_url)));
                view.getContext().startActivity(intent);
            });
        }

        static ImageView getCoverImage(SubscriptionViewHolder holder) {
            return holder.coverImage;
        }

        static TextView getTitleView(SubscriptionViewHolder holder) {
            return holder.titleView;
        }

        static TextView getInfoText(SubscriptionViewHolder holder) {
            return holder.infoText;
        }

        static ImageView getStatusIcon(SubscriptionViewHolder holder) {
            return holder.statusIcon;
        }

        static TextView getStatusText(SubscriptionViewHolder holder) {
            return holder.statusText;
        }
    }
}
