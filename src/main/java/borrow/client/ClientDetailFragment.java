package borrow.client;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.kotlin.data.BorrowRecords;
import com.galmebex.kotlin.data.Client;
import com.galmebex.kotlin.data.Clients;

/**
 * One client's page in the client tab: banners, the member's borrowed items, the client's
 * categories and its blocks, from the cached client list and borrow records.
 */
public class ClientDetailFragment extends Fragment implements HomeView {
    private static final String ARG_CLIENT_ID = "client_id";
    private static final String ARG_CLIENT_TITLE = "client_title";
    private static final String HOME_TYPE = "2B";

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView titleView;

    public static ClientDetailFragment newInstance(String clientId, String clientTitle) {
        ClientDetailFragment fragment = new ClientDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CLIENT_ID, clientId);
        args.putString(ARG_CLIENT_TITLE, clientTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_client_detail, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = view.findViewById(R.id.client_refresh);
        recyclerView = view.findViewById(R.id.client_recycler);
        titleView = view.findViewById(R.id.client_title);
        titleView.setText(requireArguments().getString(ARG_CLIENT_TITLE, ""));
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        refreshLayout.setOnRefreshListener(this::loadClient);
        loadClient();
    }

    /**
     * Finds the client in the cached client list; its borrow records are the current member's
     * cached ones. A client missing from the cache leaves the page empty.
     */
    private void loadClient() {
        setRefreshing(true);
        String clientId = requireArguments().getString(ARG_CLIENT_ID, "");
        LocalCacheStore store = new LocalCacheStore();
        Clients clients = store.loadBorrowList();
        Client client = null;
        if (clients != null) {
            for (Client item : clients.getClient()) {
                if (item.getClientId().equals(clientId)) {
                    client = item;
                }
            }
        }
        if (client != null) {
            BorrowRecords borrowRecords = store.loadBorrowRecords(requireContext(), JinFMApplication.buildTrackingKey(""));
            if (borrowRecords != null) {
                showContent(client, borrowRecords);
            } else {
                showClient(client);
            }
        }
        setRefreshing(false);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        refreshLayout.setRefreshing(refreshing);
    }

    @Override
    public void showContent(Client client, BorrowRecords borrowRecords) {
        // The title given with the tab wins; otherwise the client's own name is shown.
        if (titleView.getText().length() == 0) {
            titleView.setText(client.getDisplayName());
        }
        recyclerView.setAdapter(new HomeAdapter(HOME_TYPE, client, client.getBlocks(), borrowRecords));
    }

    @Override
    public void showClient(Client client) {
        showContent(client, null);
    }
}
