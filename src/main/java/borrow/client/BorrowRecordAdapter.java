/*
 * Shows each entry of borrowRecords.getBorrowRecords() as a row built from the entry's
 * ClientAsset. The list is read on every call and not copied, so a change to it needs a notify
 * call before it shows. Holders are made once per view. Their click listener reads the record at
 * click time and hands homeType, the client and the asset's channel id to
 * MainActivity.openClientChannel.
 */
package borrow.client;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.jinfm.R;
import com.galmebex.jinfm.ui.MainActivity;
import com.galmebex.kotlin.data.BorrowRecords;
import com.galmebex.kotlin.data.Client;
import com.galmebex.kotlin.data.ClientAsset;
import com.squareup.picasso.Picasso;

/**
 * The borrowed items of a client's page: cover, title and the end of the loan. A tap opens the
 * borrowed channel.
 */
public class BorrowRecordAdapter extends RecyclerView.Adapter<BorrowRecordAdapter.RecordHolder> {
    private final String homeType;
    private final Client client;
    private final BorrowRecords borrowRecords;

    public BorrowRecordAdapter(String homeType, Client client, BorrowRecords borrowRecords) {
        this.homeType = homeType;
        this.client = client;
        this.borrowRecords = borrowRecords;
    }

    @Override
    public int getItemCount() {
        return borrowRecords.getBorrowRecords().size();
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_borrow_record, parent, false);
        return new RecordHolder(view);
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {
        ClientAsset asset = borrowRecords.getBorrowRecords().get(position).getClientAsset();
        holder.titleView.setText(asset.getTitle());
        holder.endView.setText(holder.itemView.getContext().getString(R.string.borrow_record_end, asset.getEndAt()));
        // An empty cover string skips Picasso and sets the default drawable, which also replaces a
        // recycled row's old cover. Otherwise the default shows while the image loads.
        if (!asset.getImgCover().isEmpty()) {
            Picasso.get().load(asset.getImgCover()).placeholder(R.drawable.img_default_cover).into(holder.coverView);
        } else {
            holder.coverView.setImageResource(R.drawable.img_default_cover);
        }
    }

    class RecordHolder extends RecyclerView.ViewHolder {
        private final ImageView coverView;
        private final TextView titleView;
        private final TextView endView;

        RecordHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.record_cover);
            titleView = itemView.findViewById(R.id.record_title);
            endView = itemView.findViewById(R.id.record_end);
            // getLayoutPosition is read when the row is tapped, so a recycled holder opens the row
            // it shows now. The cast needs the row's context to be a MainActivity.
            itemView.setOnClickListener(v -> ((MainActivity) v.getContext()).openClientChannel(homeType, client,
                    borrowRecords.getBorrowRecords().get(getLayoutPosition()).getClientAsset().getChannelId(), 1001));
        }
    }
}
