/*
 * Sends "STATUS ON" or "STATUS OFF" text to one connected wearable node over the Wearable
 * MessageApi, on a new thread per message, because getConnectedNodes(...).await() blocks. A null
 * or unconnected client is dropped without sending. When a disconnect is requested, the client is
 * disconnected after the send result arrives, or at once when no node is found.
 */
package de.brimetia.network.util;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

public class WearableUtil
{
    public static void sendStatusOn(final GoogleApiClient client)
    {
        if (client == null || !client.isConnected()) return;

        final String path = "/scor/message/notification";
        final String text = "STATUS ON";
        WearableUtil.sendMessage(client, path, text.getBytes(), false);
    }

    /** Sends STATUS OFF; with disconnect, the client is disconnected once the message is sent. */
    public static void sendStatusOff(final GoogleApiClient client, final boolean disconnect)
    {
        if (client == null || !client.isConnected()) return;

        final String path = "/scor/message/notification";
        final String text = "STATUS OFF";
        WearableUtil.sendMessage(client, path, text.getBytes(), disconnect);
    }

    private static void sendMessage(final GoogleApiClient pClient, final String pPath, final byte[] pData, final boolean pDisconnect)
    {
        (new Thread(new Runnable()
        {
            public void run()
            {
                // Blocking wait, which is why this runs on its own thread rather than the
                // caller's.
                NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(pClient).await();
                String node = WearableUtil.findNodeId(nodes.getNodes());

                if (node != null)
                {
                    Wearable.MessageApi.sendMessage(pClient, node, pPath, pData)
                        .setResultCallback(new ResultCallback<MessageApi.SendMessageResult>()
                    {
                        @Override
                        public void onResult(MessageApi.SendMessageResult pResult)
                        {
                            // A failed send is only logged; there is no retry.
                            if (!pResult.getStatus().isSuccess())
                            {
                                Log.d(WearableUtil.class.getSimpleName(), "SEND FAILED: " + pResult.getStatus().getStatusMessage());
                            }
                            if (pDisconnect) pClient.disconnect();
                        }
                    });
                }
                else
                {
                    Log.d(WearableUtil.class.getSimpleName(), "SEND FAILED: Missing node");
                    if (pDisconnect) pClient.disconnect();
                }
            }
        })).start();
    }

    private static String findNodeId(List<Node> nodes)
    {
        // Returns the first nearby node. Without one it returns the last node listed, and it
        // returns null for an empty list. For example, [A far, B near, C far] gives B, and [A far,
        // C far] gives C.
        String nodeId = null;
        for (Node node : nodes)
        {
            if (node.isNearby())
            {
                nodeId = node.getId();
                break;
            }
            else
            {
                nodeId = node.getId();
            }
        }
        return nodeId;
    }
}
