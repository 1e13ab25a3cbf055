/*
 * Callbacks a home screen implements to show refresh state, a client, or a client with borrow
 * records.
 */
package borrow.client;

import com.galmebex.kotlin.data.BorrowRecords;
import com.galmebex.kotlin.data.Client;

public interface HomeView {
    void setRefreshing(boolean refreshing);

    void showContent(Client client, BorrowRecords borrowRecords);

    void showClient(Client client);
}
