/*
 * Runs the episode property request for one batch of ids on its own thread and posts the outcome
 * to EpisodeCache's handler as a Message. Info codes 7000 and 7101 become what 0, with the
 * request's infoCode stored under "ChannelId". Any other code or any exception becomes what 1. A
 * null episodes array sends nothing at all.
 */
package app.api;

import android.os.Bundle;
import android.os.Message;

import com.galmebex.jinfm.JinFMApplication;
import com.galmebex.jinfm.R;

import java.io.Serializable;

import org.json.JSONArray;

import app.member.PaymentEndpointFacade;
import payment.result.PurchaseEpisodeResult;

public class EpisodeFetchThread extends Thread {
    private final JSONArray episodes;
    private final EpisodeCache.EpisodeHandler handler;
    private final int channelId;
    private final int infoCode;
    private final int mode;

    public EpisodeFetchThread(EpisodeCache.EpisodeHandler episodeHandler, int channelId, int code, JSONArray episodesJSON, int ptMode) {
        handler = episodeHandler;
        this.channelId = channelId;
        infoCode = code;
        episodes = episodesJSON;
        mode = ptMode;
    }

    @Override
    public void run() {
        synchronized (this) {
            Message message = new Message();
            Bundle bundle = new Bundle();
            // With null episodes no message is posted, so the listener gets no callback for this
            // request.
            if (episodes != null) {
                try {
                    // The user uid, the channel id as text and a string resource id are sent along
                    // with the info code, the queued ids and the mode.
                    PurchaseEpisodeResult result =
                        new PaymentEndpointFacade(
                            JinFMApplication.getInstance(),
                            "Bundle_API_Prod", "Aws_New_Identity_Id_Environment")
                        .getEpisodeProperties(
                            JinFMApplication.getCurrentUser().getUid(), String.valueOf(channelId), JinFMApplication.getInstance().getString(R.string.jfm_id),
                            1, infoCode, episodes, mode);
                    if (result.getInfoCode() == 7000) {
                        message.what = 0;
                        bundle.putInt("ChannelId", infoCode);
                        bundle.putInt("InfoCode", result.getInfoCode());
                        // The list is stored as Serializable, and the handler casts it back to an
                        // ArrayList. The result's episode list must therefore be an ArrayList.
                        bundle.putSerializable("EpisodeList", (Serializable) result.getEpisodesList());
                    } else if(result.getInfoCode() == 7101) {
                        bundle.putInt("ChannelId", infoCode);
                        message.what = 0;
                        bundle.putInt("InfoCode", result.getInfoCode());
                        bundle.putSerializable("EpisodeList", null);
                    } else {
                        message.what = 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = 1;
                }
                // The bundle is attached even for what 1, where it stays empty.
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
    }
}
