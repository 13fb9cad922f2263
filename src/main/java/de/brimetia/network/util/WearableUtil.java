package de.brimetia.network.util;

import android.util.Log;

import java.util.List;

public class WearableUtil
{
    public static void sendStatusOn(final com.google.android.gms.common.api.d client)
    {
        if (client == null || !client.d()) return;

        final String path = "/scor/message/notification";
        final String text = "STATUS ON";
        WearableUtil.sendMessage(client, path, text.getBytes());
    }

    public static void sendStatusOff(final com.google.android.gms.common.api.d client)
    {
        if (client == null || !client.d()) return;

        final String path = "/scor/message/notification";
        final String text = "STATUS OFF";
        WearableUtil.sendMessage(client, path, text.getBytes());
    }

    private static void sendMessage(final com.google.android.gms.common.api.d pClient, final String pPath, final byte[] pData)
    {
        (new Thread(new Runnable()
        {
            public void run()
            {
                com.google.android.gms.wearable.m.a nodes = com.google.android.gms.wearable.p.d.a(pClient).a();
                String node = WearableUtil.findNodeId(nodes.b());

                if (node != null)
                {
                    com.google.android.gms.wearable.p.c.a(pClient, node, pPath, pData)
                        .a(new com.google.android.gms.common.api.h<com.google.android.gms.wearable.j.b>()
                    {
                        @Override
                        public void a(com.google.android.gms.wearable.j.b pResult)
                        {
                            if (!pResult.a().c())
                            {
                                Log.d(WearableUtil.class.getSimpleName(), "SEND FAILED: " + pResult.a().b());
                            }
                        }
                    });
                }
                else
                {
                    Log.d(WearableUtil.class.getSimpleName(), "SEND FAILED: Missing node");
                }
            }
        })).start();
    }

    private static String findNodeId(List<com.google.android.gms.wearable.l> nodes)
    {
        String nodeId = null;
        for (com.google.android.gms.wearable.l node : nodes)
        {
            if (node.b())
            {
                nodeId = node.a();
                break;
            }
            else
            {
                nodeId = node.a();
            }
        }
        return nodeId;
    }
}
