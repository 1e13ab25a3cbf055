/*
 * Shows one category's channels in a RecyclerView through ChannelAdapter2, with arguments packed
 * by one of two factory methods. In "2C" and "2P" modes the channel list, area title and
 * subscription flag come straight from the arguments; otherwise the fragment reads the serialized
 * Client and takes the channel list of the category at Position. onViewCreated reads the arguments
 * first, then binds the RecyclerView and picks the adapter constructor with the same mode checks.
 */
package app.channel2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmebex.jinfm.R;
import com.galmebex.jinfm.model.Category;
import com.galmebex.jinfm.utils.BottomSpacingDecoration;
import com.galmebex.kotlin.data.BorrowRecords;
import com.galmebex.kotlin.data.Client;

import java.io.Serializable;
import java.util.List;

public class ChannelFragment extends Fragment {

    private RecyclerView recyclerView;
    private List channelList;
    private String categoryTitle;
    private String homeType;
    private String areaTitle;
    private boolean hasSubsPriceItem;
    private View rootView;
    private Client client;
    private int position;

    /**
     * Stores Position and the client so the page can find its category in the client's category
     * list, instead of carrying the channel list itself.
     */
    public static ChannelFragment newBorrowInstance(String categoryTitle, String homeType, int position, Client client, BorrowRecords borrowRecords) {
        ChannelFragment channelFragment = new ChannelFragment();

        Bundle bundle = new Bundle();
        bundle.putString("CategoryTitle", categoryTitle);
        bundle.putString("HomeType", homeType);
        bundle.putInt("Position", position);
        bundle.putSerializable("Client", client);
        bundle.putSerializable("BorrowRecordList", borrowRecords);

        channelFragment.setArguments(bundle);

        return channelFragment;
    }

    /**
     * The cast to Serializable throws ClassCastException if the given list does not implement
     * Serializable.
     */
    public static ChannelFragment newChannelInstance(String areaTitle, String categoryTitle, List channelList, boolean hasSubsPriceItem, String homeType) {
        ChannelFragment channelFragment = new ChannelFragment();

        Bundle bundle = new Bundle();
        bundle.putString("AreaTitle", areaTitle);
        bundle.putString("CategoryTitle", categoryTitle);
        bundle.putSerializable("ChannelList", (Serializable) channelList);
        bundle.putBoolean("HasSubsPriceItem", hasSubsPriceItem);
        bundle.putString("HomeType", homeType);

        channelFragment.setArguments(bundle);

        return channelFragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_channel2, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            categoryTitle = getArguments().getString("CategoryTitle");
            homeType = getArguments().getString("HomeType");
            if (homeType != null) {
                // "2C" is matched exactly before the "2P" substring test; both branches read the
                // same three arguments.
                if (homeType.equals("2C")) {
                    channelList = (List) getArguments().getSerializable("ChannelList");
                    areaTitle = getArguments().getString("AreaTitle");
                    hasSubsPriceItem = getArguments().getBoolean("HasSubsPriceItem");
                } else if (homeType.contains("2P")) {
                    channelList = (List) getArguments().getSerializable("ChannelList");
                    areaTitle = getArguments().getString("AreaTitle");
                    hasSubsPriceItem = getArguments().getBoolean("HasSubsPriceItem");
                } else {
                    position = getArguments().getInt("Position");
                    client = (Client) getArguments().getSerializable("Client");
                    // Position must be a valid index into the client's categories, or the lookup
                    // throws.
                    channelList = ((Category) client.getCategories().get(position)).getChannelList();
                }
            }

        }

        initView();
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(rootView.getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The spacing decoration is only added when none is present, so setting the view up again
        // does not stack extra bottom spacing.
        if (recyclerView.getItemDecorationCount() == 0) {
            BottomSpacingDecoration decoration = new BottomSpacingDecoration();
            recyclerView.addItemDecoration(decoration);
        }

        // "2P" and "2B" are substring checks tried before the exact "2C" match; the borrow mode
        // uses the constructor that takes the client.
        if (homeType.contains("2P")) {
            recyclerView.setAdapter(new ChannelAdapter2(areaTitle, categoryTitle, channelList, hasSubsPriceItem, homeType));
        } else if (homeType.contains("2B")) {
            recyclerView.setAdapter(new ChannelAdapter2(categoryTitle, client, channelList, homeType));
        } else if (homeType.equals("2C")) {
            recyclerView.setAdapter(new ChannelAdapter2(areaTitle, categoryTitle, channelList, hasSubsPriceItem, homeType));
        }
    }

    private void initView() {
        recyclerView = rootView.findViewById(R.id.recyclerView_categories);
    }
}
