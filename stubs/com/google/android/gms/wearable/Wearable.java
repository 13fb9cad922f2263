/*
 * Stand-in for com.google.android.gms.wearable.Wearable, the Wearable Data Layer of Google Play
 * services. The real layer is a service of the Play services app (which no machine here has) that
 * carries data items and messages between the phone and the watch. This stand-in carries them
 * inside one process: the connected node is the watch side of this same app, and a data item put
 * or a message sent to it is delivered at once to the app's listener services that declare the
 * matching action (com.google.android.gms.wearable.DATA_CHANGED / MESSAGE_RECEIVED) and wear://
 * path in the manifest: each is created, told onCreate, onDataChanged or onMessageReceived, and
 * onDestroy, on the calling thread.
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Wearable {
    public static final Api<Void> API = new Api<>("Wearable.API");
    public static final DataApi DataApi = new DataLayer();
    public static final MessageApi MessageApi = (MessageApi) DataApi;
    public static final NodeApi NodeApi = (NodeApi) DataApi;

    static final String ACTION_DATA_CHANGED = "com.google.android.gms.wearable.DATA_CHANGED";
    static final String ACTION_MESSAGE_RECEIVED = "com.google.android.gms.wearable.MESSAGE_RECEIVED";

    /** This device, the sender of the items and messages. */
    static final String PHONE_NODE_ID = "phone";

    /** The watch: the only node connected to this device. */
    static final Node WATCH_NODE = new Node() {
        @Override
        public String getId() {
            // The watch's id is a fixed string here, while Play services gives each real device
            // its own id; sendMessage delivers only to this id.
            return "watch";
        }

        @Override
        public String getDisplayName() {
            return "Watch";
        }

        @Override
        public boolean isNearby() {
            return true;
        }
    };

    private Wearable() {
    }

    private static final class DataLayer implements DataApi, MessageApi, NodeApi {
        private final AtomicInteger requestIds = new AtomicInteger();

        @Override
        public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
            final Status status = statusOf(client);
            // A connected client always gets this one watch node, whether or not a device is
            // paired; Play services lists only the nodes that are actually reachable.
            final List<Node> nodes = status.isSuccess() ? Collections.singletonList(WATCH_NODE) : Collections.<Node>emptyList();
            return new PendingResult<GetConnectedNodesResult>(new GetConnectedNodesResult() {
                @Override
                public List<Node> getNodes() {
                    return nodes;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }

        @Override
        public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, final String path, final byte[] data) {
            final int requestId = requestIds.incrementAndGet();
            Status status = statusOf(client);
            if (!status.isSuccess()) {
                // not connected: nothing is sent
            } else if (WATCH_NODE.getId().equals(nodeId)) {
                MessageEvent event = new MessageEvent() {
                    @Override
                    public int getRequestId() {
                        return requestId;
                    }

                    @Override
                    public String getPath() {
                        return path;
                    }

                    @Override
                    public byte[] getData() {
                        return data == null ? null : data.clone();
                    }

                    @Override
                    public String getSourceNodeId() {
                        return PHONE_NODE_ID;
                    }
                };
                for (WearableListenerService listener : createListeners(client.getContext(), ACTION_MESSAGE_RECEIVED, path)) {
                    try {
                        listener.onMessageReceived(event);
                    } finally {
                        listener.onDestroy();
                    }
                }
            } else {
                status = new Status(Status.TARGET_NODE_NOT_CONNECTED, "TARGET_NODE_NOT_CONNECTED");
            }
            final Status result = status;
            return new PendingResult<SendMessageResult>(new SendMessageResult() {
                @Override
                public int getRequestId() {
                    return requestId;
                }

                @Override
                public Status getStatus() {
                    return result;
                }
            });
        }

        @Override
        public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
            final Status status = statusOf(client);
            final DataItem item = new StoredItem(request.getPath(), request.getDataMap());
            final DataEvent event = new DataEvent() {
                @Override
                public int getType() {
                    return TYPE_CHANGED;
                }

                @Override
                public DataItem getDataItem() {
                    return item;
                }

                @Override
                public DataEvent freeze() {
                    // Returns the same event rather than the frozen copy Play services makes;
                    // DataEventBuffer.release only drops its list, so the event stays usable and
                    // FreezableUtils lists share these objects.
                    return this;
                }
            };
            // Every put reaches the listeners, even one whose DataMap equals the last put on the
            // same path; Play services reports an item only when its content changed.
            if (status.isSuccess()) {
                for (WearableListenerService listener : createListeners(client.getContext(), ACTION_DATA_CHANGED, request.getPath())) {
                    try {
                        listener.onDataChanged(new DataEventBuffer(Collections.singletonList(event)));
                    } finally {
                        listener.onDestroy();
                    }
                }
            }
            return new PendingResult<DataItemResult>(new DataItemResult() {
                @Override
                public DataItem getDataItem() {
                    return item;
                }

                @Override
                public Status getStatus() {
                    return status;
                }
            });
        }

        // a call on a client that is not connected fails, as with Play services
        private static Status statusOf(GoogleApiClient client) {
            if (client == null || !client.isConnected()) {
                return new Status(Status.API_NOT_CONNECTED, "API_NOT_CONNECTED");
            }
            return new Status(Status.SUCCESS, "SUCCESS");
        }

        // the app's listener services for this action and path, each created and told onCreate
        private static List<WearableListenerService> createListeners(Context context, String action, String path) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            Intent intent = new Intent(action, Uri.parse("wear://" + PHONE_NODE_ID + path));
            intent.setPackage(appContext.getPackageName());

            List<WearableListenerService> listeners = new ArrayList<>();
            List<ResolveInfo> infos = appContext.getPackageManager().queryIntentServices(intent, 0);
            if (infos == null) return listeners;
            for (ResolveInfo info : infos) {
                try {
                    Class<?> type = Class.forName(info.serviceInfo.name, true, appContext.getClassLoader());
                    WearableListenerService listener = (WearableListenerService) type.getDeclaredConstructor().newInstance();
                    listener.attachToDataLayer(appContext);
                    listener.onCreate();
                    listeners.add(listener);
                } catch (ReflectiveOperationException | ClassCastException e) {
                    Log.w("Wearable", "cannot create listener " + info.serviceInfo.name, e);
                }
            }
            return listeners;
        }
    }

    private static final class StoredItem implements DataItem {
        private final Uri uri;
        private final DataMap dataMap;

        StoredItem(String path, DataMap dataMap) {
            this.uri = new Uri.Builder().scheme("wear").authority(PHONE_NODE_ID).path(path).build();
            this.dataMap = new DataMap(dataMap);
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public DataMap getDataMap() {
            return dataMap;
        }

        @Override
        public DataItem freeze() {
            return this;
        }
    }
}
