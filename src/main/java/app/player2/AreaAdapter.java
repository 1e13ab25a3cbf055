/*
 * Binds each subscription area from an Areas object to a card row showing its cover, name,
 * description and either its first price or a subscribed badge over a gradient-tinted background.
 * Binding reads the list by position every time, so the adapter keeps no copy of it. A tap on a
 * row hands that area's id to the home fragment and records screen names and an analytics event.
 * Both branches of the subscription check reset the views they change, and each holder keeps the
 * layout's own background so an unsubscribed row can put it back after recycling.
 */
package app.player2;

import app.analytics.GaCat;
import app.analytics.GaDefaultEvent;
import app.analytics.GaEvent;
import app.analytics.AnalyticsTracker;
import app.area.AreaHomeFragment;
import app.common.CacheManagerKt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.squareup.picasso.Picasso;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.HomeFragment;
import com.galmebex.kotlin.data.Areas;
import com.galmebex.kotlin.data.IabPriceItem;

import java.util.List;

class AreaAdapter extends RecyclerView.Adapter {
    /**
     * Shared with the creator and may be null, in which case the list reports zero rows.
     */
    private final Areas areas;

    public AreaAdapter(Areas areas) {
        this.areas = areas;
    }

    /**
     * Order matters: the home fragment is flagged as subscribed before the detail screen opens for
     * the area's id, and both screen names are set before the event is logged so the event is
     * attributed to them.
     */
    private void onAreaClick(int position, View view) {

        HomeFragment.getInstance().setSubscribed(true);
        HomeFragment.getInstance().showSubscriptionDetail(AreaHomeFragment.class.getSimpleName(), areas.getArea().get(position).getId(), -1, -1);

        AnalyticsTracker.INSTANCE.setScreen("\u8a02\u95b1/\u4e3b\u9801");
        AnalyticsTracker.INSTANCE.setDefaultScreen("\u8a02\u95b1/" + areas.getArea().get(position).getDisplayName() + "/\u4e3b\u9801");

        AnalyticsTracker.INSTANCE.logCategory(
                GaDefaultEvent.DefaultEventCategory.HomeEventBySubscribe
                , new GaEvent(GaEvent.EventName.ScreenView, null, areas.getArea().get(position).getDisplayName())
                , new GaCat(GaCat.AppSection.AppSubscribe, GaCat.Event.MineEvent.INSTANCE)
                , "2P");
    }

    /**
     * Returns a new bitmap sized to the source scaled to display density (a 100-pixel bitmap at
     * 160 dpi becomes 300 pixels on a 480 dpi screen). Each pixel keeps the source's alpha but
     * takes its colour from a vertical gradient, startColor at the top and endColor at the bottom;
     * the source bitmap itself is left unchanged.
     */
    public Bitmap gradientOverlay(Bitmap bitmap, int startColor, int endColor) {
        int scaledWidth = bitmap.getScaledWidth(JinFMApplication.getInstance().getResources().getDisplayMetrics());
        int scaledHeight = bitmap.getScaledHeight(JinFMApplication.getInstance().getResources().getDisplayMetrics());

        Bitmap newBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);
        Paint paint = new Paint();
        LinearGradient shader = new LinearGradient(0, 0, 0, scaledHeight, startColor, endColor, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        // SRC_IN keeps the gradient only where the source already drawn has alpha, scaled by it,
        // so a transparent pixel stays transparent and a half-transparent one gets
        // half-transparent gradient colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(0, 0, scaledWidth, scaledHeight, paint);
        return newBitmap;
    }

    @Override
    public int getItemCount() {
        // Null or empty data yields no rows, so binding is only asked for positions that exist.
        if (this.areas == null || this.areas.getArea().isEmpty()) {
            return 0;
        }
        return this.areas.getArea().size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single row type, which is why onCreateViewHolder ignores viewType.
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AreaViewHolder) {
            if (this.areas != null && !this.areas.getArea().isEmpty()) {
                List<IabPriceItem> priceNode = this.areas.getArea().get(position).getIabPriceItemList().getIabPriceItem();
                Picasso.get().load(this.areas.getArea().get(position).getImgCover()).into(((AreaViewHolder) holder).coverImage);
                // Subscribed rows hide the price and show the badge; the tint is drawn over
                // whatever the background view currently holds, which must be a BitmapDrawable for
                // the cast to succeed.
                if (CacheManagerKt.isSubscribed(this.areas.getArea().get(position).getId())) {
                    ((AreaViewHolder) holder).priceLayout.setVisibility(View.GONE);
                    ((AreaViewHolder) holder).subscribedCard.setVisibility(View.VISIBLE);

                    Bitmap backgroundBitmap = ((BitmapDrawable) ((AreaViewHolder) holder).backgroundImage.getDrawable()).getBitmap();

                    Bitmap edited = gradientOverlay(backgroundBitmap, ContextCompat.getColor(JinFMApplication.getInstance(), R.color.subs_red5_base), ContextCompat.getColor(JinFMApplication.getInstance(), R.color.subs_red2_base));
                    ((AreaViewHolder) holder).backgroundImage.setImageDrawable(new BitmapDrawable(JinFMApplication.getInstance().getResources(), edited));
                } else {
                    ((AreaViewHolder) holder).subscribedCard.setVisibility(View.GONE);
                    ((AreaViewHolder) holder).backgroundImage.setImageDrawable(((AreaViewHolder) holder).defaultBackground);

                    // The default background is restored first because a recycled holder may still
                    // hold a tinted bitmap. Only the first price item is shown, and an empty
                    // currency falls back to TWD: currency "" with 150 points and period "month"
                    // reads TWD 150 / month.
                    if (!priceNode.isEmpty()) {
                        ((AreaViewHolder) holder).priceLayout.setVisibility(View.VISIBLE);
                        ((AreaViewHolder) holder).currencyText.setText(priceNode.get(0).getCurrency().isEmpty() ? "TWD" : priceNode.get(0).getCurrency());
                        ((AreaViewHolder) holder).amountText.setText(String.valueOf(priceNode.get(0).getPoints()));
                        ((AreaViewHolder) holder).periodText.setText(" / " + priceNode.get(0).getPeriod());
                    } else {
                        ((AreaViewHolder) holder).priceLayout.setVisibility(View.GONE);
                    }


                }
                ((AreaViewHolder) holder).titleText.setText(this.areas.getArea().get(position).getDisplayName());
                ((AreaViewHolder) holder).subtitleText.setText(this.areas.getArea().get(position).getDescription());

                ((AreaViewHolder) holder).clickableCard.setOnClickListener(view -> {
                    // Uses the position captured at bind time, not the holder's current adapter
                    // position.
                    onAreaClick(position, view);
                });
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new AreaViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_area, viewGroup, false));
    }

    /**
     * Looks up every row view once per inflated layout so each bind skips findViewById.
     */
    private static class AreaViewHolder extends RecyclerView.ViewHolder {
        private final ImageView coverImage;
        private final TextView titleText;
        private final TextView subtitleText;
        private final LinearLayout priceLayout;
        private final TextView currencyText;
        private final TextView amountText;
        private final TextView periodText;
        private final MaterialCardView clickableCard;
        private final MaterialCardView subscribedCard;
        private final ImageView backgroundImage;
        private final Drawable defaultBackground;

        public AreaViewHolder(View view) {
            super(view);
            coverImage = view.findViewById(R.id.cover_image);
            titleText = view.findViewById(R.id.title_text);
            subtitleText = view.findViewById(R.id.subtitle_text);
            priceLayout = view.findViewById(R.id.price_layout);
            currencyText = view.findViewById(R.id.currency_text);
            amountText = view.findViewById(R.id.amount_text);
            periodText = view.findViewById(R.id.period_text);
            clickableCard = view.findViewById(R.id.clickable_card);
            subscribedCard = view.findViewById(R.id.subscribed_card);
            backgroundImage = view.findViewById(R.id.background_image);
            // Captured before any binding, so it is the layout's own drawable and never a tinted
            // copy.
            defaultBackground = backgroundImage.getDrawable();
        }
    }
}
