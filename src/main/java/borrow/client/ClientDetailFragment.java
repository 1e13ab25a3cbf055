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

import com.galmebex.jinfm.ApiService.ApiReference;
import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;
import com.galmebex.jinfm.utils.LocalCacheStore;
import com.galmebex.jinfm.utils.ResponseParser;
import com.galmebex.kotlin.data.BorrowRecords;
import com.galmebex.kotlin.data.Client;
import com.galmebex.kotlin.data.Clients;

import app.api.RetrofitProvider;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One client's page in the client tab: banners, the member's borrowed items, the client's
 * categories and its blocks, from the client's home document and borrow records.
 */
public class ClientDetailFragment extends Fragment implements HomeView {
    private static final String ARG_CLIENT_ID = "client_id";
    private static final String ARG_CLIENT_TITLE = "client_title";
    private static final String CLIENT_HOME_URL = "https://prod.radio.example/ear/public/api/mobile/v2/home_tob/{client_id}";

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView titleView;
    private String homeType;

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
     * Finds the client in the cached client list and shows its cached home (the listed client while
     * none is cached), then fetches the client's home, caches it and shows it; a failed fetch keeps
     * what is shown. Its borrow records are the current member's cached ones. A client missing from
     * the list leaves the page empty.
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
        if (client == null) {
            setRefreshing(false);
            return;
        }
        int id = client.getId();
        String clientNo = String.valueOf(id);
        // The home type names the client, so its channels borrow and log in for this client.
        homeType = JinFMApplication.buildTrackingKey(clientNo);
        Client cached = store.loadBorrowHome(requireContext(), clientNo, -1);
        show(cached != null ? cached : client);
        ApiReference service = RetrofitProvider.create("").create(ApiReference.class);
        service.get2BId(CLIENT_HOME_URL.replace("{client_id}", clientNo)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        store.saveBorrowHomeCache(json.toString(), clientNo);
                        show(ResponseParser.parseClient(JinFMApplication.getInstance(), id, json));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                setRefreshing(false);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                setRefreshing(false);
            }
        });
    }

    private void show(Client client) {
        BorrowRecords borrowRecords = new LocalCacheStore().loadBorrowRecords(JinFMApplication.getInstance(), homeType);
        if (borrowRecords != null) {
            showContent(client, borrowRecords);
        } else {
            showClient(client);
        }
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
        recyclerView.setAdapter(new HomeAdapter(homeType, client, client.getBlocks(), borrowRecords));
    }

    @Override
    public void showClient(Client client) {
        showContent(client, null);
    }
}
