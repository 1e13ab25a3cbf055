/*
 * Shows a Property's channels as vertical cards with a scaled cover and a title, one row per
 * channel and no footer. Each holder measures the display when it is constructed and stores a
 * third and a fifth of the screen width in the adapter's shared width and height fields. width
 * then limits the title and drives the Picasso transformation that rescales covers. Clicking a
 * card opens that channel with type "2C".
 */
package home;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.Property;

public class ChannelListAdapter extends RecyclerView.Adapter {

    private final Property property;
    private View inflatedView;
    /**
     * Target cover width in pixels, rewritten each time a holder is created, and read by every
     * transformation.
     */
    private int width;
    private int height;

    public ChannelListAdapter(Property property) {
        this.property = property;
    }

    @NonNull
    private Transformation createWidthTransform() {
        // Only bitmaps at least `width` pixels wide are replaced by a `width`-wide copy that keeps the aspect ratio.
        // Narrower, zero-width or zero-height inputs are returned unchanged.
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap bitmap) {
                if (bitmap.getWidth() != 0) {
                    if (bitmap.getWidth() >= width) {
                        // On a 1080-pixel screen width is 360, so a 720x1280 bitmap gets a ratio
                        // of about 1.78 and becomes 360x640. A 300-pixel-wide bitmap is returned
                        // unchanged.
                        double aspectRatio = ((double) bitmap.getHeight()) / ((double) bitmap.getWidth());
                        final int desiredHeight = (int) (width * aspectRatio);
                        if (desiredHeight != 0 && width != 0) {

                            Bitmap result = Bitmap.createScaledBitmap(bitmap, width, desiredHeight, false);
                            // Picasso requires a transformation to recycle its input when it
                            // returns a different bitmap. createScaledBitmap can return the same
                            // instance, and recycling it then would destroy the result.
                            if (result != bitmap) {
                                bitmap.recycle();
                            }
                            return result;
                        }
                    }
                }
                return bitmap;
            }

            @Override
            public String key() {
                // Picasso adds this key to its cache key, and it stays the same for every width
                // value.
                return "transformation desiredWidth";
            }
        };
    }

    @Override
    public int getItemCount() {
        // Returns one row per channel, and an empty list gives 0.
        if(!property.getChannels().isEmpty()) {
            return property.getChannels().size();
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChannelHolder) {
            // Covers decode as RGB_565, which uses two bytes per pixel and no alpha. The default
            // drawable goes through the same transform so cards without a cover match the others
            // in size.
            if(!TextUtils.isEmpty(property.getChannels().get(position).getImgCover())) {
                Picasso.get().load(property.getChannels().get(position).getImgCover())
                        .error(R.drawable.img_default_cover)
                        .config(Bitmap.Config.RGB_565)
                        .transform(createWidthTransform())
                        .into(((ChannelHolder) holder).image);
            } else {
                Picasso.get().load(R.drawable.img_default_cover)
                        .error(R.drawable.img_default_cover)
                        .config(Bitmap.Config.RGB_565)
                        .transform(createWidthTransform())
                        .into(((ChannelHolder) holder).image);
            }

            ((ChannelHolder) holder).title.setText(property.getChannels().get(position).getTitle());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // inflatedView must be assigned before ChannelHolder is constructed, because the
        // constructor reads the activity from it.
        inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel_card_vertical, parent, false);
        return new ChannelHolder(inflatedView);
    }

    class ChannelHolder extends RecyclerView.ViewHolder {

        private final ImageView image;
        private final TextView title;

        public ChannelHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);

            // Reading the display requires the context of the inflated view to be a MainActivity,
            // otherwise the cast throws.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((MainActivity) inflatedView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // A 1080-pixel-wide display gives width 360 and height 216.
            width = displayMetrics.widthPixels / 3;
            height = displayMetrics.widthPixels / 5;

            // Keeps the title no wider than the scaled cover.
            title.setMaxWidth(width);

            itemView.setOnClickListener(this::onItemClick);
        }

        /**
         * The position is read at click time, so a recycled holder opens the channel it currently
         * shows.
         */
        private void onItemClick(View view) {
            ((MainActivity) view.getContext()).openChannel("2C", String.valueOf(property.getChannels().get(getLayoutPosition()).getId()), 1001);
        }
    }
}
