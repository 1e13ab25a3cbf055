/*
 * Defines the results ChannelPresenter delivers to its view: a channel, a full data set, a borrow
 * HTTP status, or a return outcome.
 */
package app.borrow;

import com.galmebex.kotlin.data.BorrowRecords;
import com.galmebex.kotlin.data.Channel;
import com.galmebex.kotlin.data.ClientAssets;

public interface ChannelCallback {
    void onChannelReady(Channel channel);
    void onDataLoaded(Channel channel, BorrowRecords borrowRecords, ClientAssets clientAssets);
    void onBorrowResult(int code);
    void onReturnResult(Boolean success);
}
