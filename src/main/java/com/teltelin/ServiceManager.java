/*
 * Tracks every known service by TServiceId, starting with three built-in ones, and keeps
 * registered ServiceListeners informed. start() subscribes two observers to the connection's
 * message dispatcher, and release() removes them. One observer merges SERVICE_UPDATE messages into
 * the map. The other applies SERVICE_UPDATE_SUCCESS results: it moves a service between
 * subscription states, notifies listeners, and records a failure event or shows a notice.
 * subscribeToService marks a service REGISTERING and sends a subscribe request, and a shared
 * stateListener attached to each stored service relays its state changes to every listener.
 */
package com.teltelin;

import com.teltelin.logging.Logger;
import com.teltelin.util.ByteDecoder;
import com.teltelin.comm.message.Message2;
import com.teltelin.comm.message.MessageObserver;
import com.teltelin.comm.message.MessageType;
import com.teltelin.comm.message.OutgoingMessage;
import com.teltelin.comm.message.ServiceSubscribeMessage;
import com.teltelin.comm.message.ServiceUpdateMessage;
import com.teltelin.comm.message.ServiceUpdateResultMessage;
import com.teltelin.comm.message.ServiceUpdateType;
import com.teltelin.event.EventDispatcher;
import com.teltelin.event.EventFilter;
import com.teltelin.event.TeltelinEvent;
import com.teltelin.event.ServiceLoginFailureEvent;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public final class ServiceManager implements ContactsApi {
    /**
     * Receivers of add, result and state events, kept in registration order. addListener keeps the
     * list free of duplicates, and the list is iterated by index with no lock.
     */
    ArrayList<ServiceListener> listeners;
    /**
     * Every known service keyed by id. getService and updateListener both synchronize on this map.
     */
    HashMap<TServiceId, Service2> services;

    /**
     * Three built-in services always exist. teltelin and echo start SUBSCRIBED and are marked
     * internal. The EPB client is not marked internal.
     */
    public ServiceManager() {
        // Field initializers, including stateListener and both message observers, run before this
        // constructor body, so stateListener is already non-null when it is attached below.
        this.listeners = new ArrayList<ServiceListener>();
        this.services = new HashMap<TServiceId, Service2>();
        this.teltelinService = new Service2(TServiceId.EOFServiceId, "teltelin", SubscriptionState.SUBSCRIBED);
        this.teltelinService.markInternal();
        this.teltelinService.setStateListener(this.stateListener);
        this.echoService = new Service2(TServiceId.EOFEchoServiceId, Constants.getTestCallKey(), SubscriptionState.SUBSCRIBED);
        this.echoService.markInternal();
        this.echoService.setStateListener(this.stateListener);
        // No state is passed here, so the EPB client starts in whatever state EpbClient gives it.
        this.epbService = new EpbClient();
        this.epbService.setStateListener(this.stateListener);
        // An update for an id already in the map only copies state and name onto the stored
        // object, so these three objects stay in place.
        this.services.put(TServiceId.EOFServiceId, this.teltelinService);
        this.services.put(TServiceId.EOFEchoServiceId, this.echoService);
        this.services.put(TServiceId.EPBServiceId, this.epbService);
    }

    public final void addListener(ServiceListener listener) {
        // A listener already in the list is not added again, so it receives each event once.
        if(!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public final void removeListener(ServiceListener listener) {
        if(this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Attached to the three built-in services and to every service that updateListener inserts, so
     * a state change on any of them reaches each ServiceListener in list order.
     */
    ServiceStateListener stateListener = new ServiceStateListener() {
        @Override
        public final void onStateChanged(Service2 service) {
            // The size is re-read on every pass, so a listener added during the loop is also
            // called.
            for(int i = 0; i < ServiceManager.this.listeners.size(); i++) {
                ServiceManager.this.listeners.get(i).onServiceStateChanged(service);
            }
        }
    };

    /**
     * Undoes start() by removing both message observers, so no further update or result messages
     * reach this manager. The services and listeners are kept.
     */
    @Override
    public final void release() {
        (TeltelinApplication.getInstance().getConnectionManager().getMessageDispatcher()).removeObserver(MessageType.SERVICE_UPDATE, ServiceManager.this.updateListener);
        (TeltelinApplication.getInstance().getConnectionManager().getMessageDispatcher()).removeObserver(MessageType.SERVICE_UPDATE_SUCCESS,
                ServiceManager.this.updateSuccessListener);
    }

    private Service2 teltelinService;

    private Service2 echoService;

    private Service2 epbService;

    /**
     * Merges each SERVICE_UPDATE message's service into the map, either refreshing an existing
     * entry or adding a new one.
     */
    private MessageObserver updateListener = new MessageObserver() {
        @Override
        public final void onMessage(Message2 message) {
            ServiceUpdateMessage updateMessage = (ServiceUpdateMessage)message;
            Service2 service = updateMessage.getService();
            // Services with the EfringOut id are marked internal before they are merged.
            if(service.getServiceId() == TServiceId.EfringOut) {
                service.markInternal();
            }

            // The lock covers the lookup and the insert together, so two updates for the same id
            // cannot both insert. onServiceAdded callbacks also run while the lock is held.
            synchronized(ServiceManager.this.services) {
                Service2 existing = ServiceManager.this.services.get(service.getServiceId());
                if(existing != null) {
                    // Keeping the stored object preserves its state listener and any references
                    // other code holds to it; only state and name are copied from the update.
                    existing.setState(service.getState());
                    existing.setName(service.getName());
                } else {
                    ServiceManager.this.services.put(service.getServiceId(), service);

                    for(int i = 0; i < ServiceManager.this.listeners.size(); ++i) {
                        ServiceManager.this.listeners.get(i).onServiceAdded(service);
                    }

                    // The state listener is attached only after every listener has been told of
                    // the addition.
                    service.setStateListener(ServiceManager.this.stateListener);
                }
            }
        }
    };

    /**
     * Handles SERVICE_UPDATE_SUCCESS results for ADD and REMOVE, and does nothing for any other
     * update type. In both branches listeners see the raw result before the state changes, and a
     * result of 1 counts as success.
     */
    private MessageObserver updateSuccessListener = new MessageObserver() {
        @Override
        public final void onMessage(Message2 message) {
            ServiceUpdateResultMessage resultMessage = (ServiceUpdateResultMessage)message;
            // The service code is narrowed to a byte before lookup. An id that is not in the map
            // yields null, and the message is then only logged.
            final Service2 service = ServiceManager.this.getService(TServiceId.fromCode((byte)resultMessage.getServiceCode()));
            if(service == null) {
                Logger.instance.error("Services.mServiceUpdateDestination Error received a service update from the server but the service does not exists");
            } else if(resultMessage.getUpdateType() == ServiceUpdateType.ADD) {
                for(int i = 0; i < ServiceManager.this.listeners.size(); ++i) {
                    ServiceManager.this.listeners.get(i).onServiceUpdateResult(service, resultMessage
                            .getUpdateType(), resultMessage.getResult());
                }

                if(resultMessage.getResult() == 1) {
                    service.setState(SubscriptionState.SUBSCRIBED);

                    // Only the SIP service turns on the GSM contacts default. Any exception here
                    // is logged and swallowed, so the failure-event cleanup below still runs.
                    try {
                        if(service.getServiceId().equals(TServiceId.ESIPServiceId)) {
                            NotificationSettings settings = TeltelinApplication
                                    .getInstance().getUserProfileStore();
                            if(settings != null) {
                                settings.enableGsmContactsDefault();
                            }
                        }
                    } catch (Exception e) {
                        Logger.instance.error("Services.ServiceUpdateDestination failed to chage gsm contacts default");
                    }

                    EventDispatcher eventDispatcher = TeltelinApplication
                            .getInstance().getProfileManager();
                    if(eventDispatcher != null) {
                        // Drops every pending ServiceLoginFailureEvent for this service, now that
                        // the add has succeeded.
                        eventDispatcher.removeMatching(new EventFilter() {
                            @Override
                            public final boolean matches(TeltelinEvent event) {
                                return event != null && event instanceof ServiceLoginFailureEvent && ((ServiceLoginFailureEvent) event).getService().equals(service.getServiceId());
                            }
                        });
                    }
                } else {
                    // Any result other than 1 leaves the service NOT_SUBSCRIBED and records a
                    // hidden ServiceLoginFailureEvent for the current user. Its extra holds the
                    // service code as a decimal string, so a code of 3 becomes "3". A later
                    // successful add removes such events.
                    service.setState(SubscriptionState.NOT_SUBSCRIBED);
                    ServiceLoginFailureEvent failureEvent = new ServiceLoginFailureEvent();
                    failureEvent.setUserId(TeltelinApplication.getInstance().getSessionManager().getUser().getUserId());
                    TServiceId serviceId = service.getServiceId();

                    Logger.instance.debug("ServiceLoginFailureEvent:setService service=" + serviceId);
                    failureEvent.setExtra(String.valueOf(serviceId.getCode()));
                    failureEvent.setHidden(true);
                    TeltelinApplication.getInstance().getProfileManager().addEvent(failureEvent);
                }
            } else if(resultMessage.getUpdateType() == ServiceUpdateType.REMOVE) {
                for(int i = 0; i < ServiceManager.this.listeners.size(); ++i) {
                    ServiceManager.this.listeners
                            .get(i).onServiceUpdateResult(service, resultMessage
                            .getUpdateType(), resultMessage.getResult());
                }

                // After a successful removal, the buddy list manager is told to remove the service
                // by its numeric code.
                if(resultMessage.getResult() == 1) {
                    service.setState(SubscriptionState.NOT_SUBSCRIBED);
                    TeltelinApplication.getInstance().getBuddyListManager().removeService((service.getServiceId()).getCode());
                } else {
                    // A failed removal puts the service back to SUBSCRIBED and shows a dialog that
                    // cannot be cancelled. Its only button is a neutral one, and that button's
                    // onClick does nothing.
                    service.setState(SubscriptionState.SUBSCRIBED);
                    UserNotice failureNotice = new UserNotice() {
                        @Override
                        public final Toast createToast(Activity activity) {
                            return null;
                        }

                        @Override
                        public final CustomDialogInfo getDialogInfo() {
                            return new CustomDialogInfo() {
                                @Override
                                public final void onDismiss() {
                                }

                                @Override
                                public final void onCancel() {
                                }

                                @Override
                                public final boolean isCancelable() {
                                    return false;
                                }

                                @Override
                                public final DialogButtonInfo getPositiveButton() {
                                    return null;
                                }

                                @Override
                                public final DialogButtonInfo getNeutralButton() {
                                    return new DialogButtonInfo() {
                                        @Override
                                        public final void onClick() {
                                        }

                                        @Override
                                        public final int getTextResource() {
                                            return Strings.failureDialogButton;
                                        }
                                    };
                                }

                                @Override
                                public final DialogButtonInfo getNegativeButton() {
                                    return null;
                                }

                                @Override
                                public final String getMessage() {
                                    // The service name is read when the dialog asks for its
                                    // message, not when the notice is built.
                                    return "Unsubscription to " + service.getName() + " failed, please try again.";
                                }

                                @Override
                                public final int getIconResource() {
                                    return -1;
                                }
                            };
                        }
                    };
                    TeltelinApplication.getInstance().getPresenceManager().showNotice(failureNotice);
                }
            }

        }
    };

    /**
     * Returns false for a missing or unsubscribed service. SIP also needs the "sip_status"
     * preference, which counts as false when absent; every other subscribed service is enabled.
     */
    public final boolean isServiceEnabled(TServiceId id) {
        Service2 service = this.getService(id);
        if(service != null && service.isSubscribed()) {
            if(id == TServiceId.ESIPServiceId) {
                SharedPreferences preferences = TeltelinApplication.getInstance().getPreferences();
                return preferences.getBoolean("sip_status", false);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Registers both observers with the connection's message dispatcher, and until this runs no
     * service updates or results are received. release() removes the same two objects.
     */
    @Override
    public final void start() {
        (TeltelinApplication.getInstance().getConnectionManager().getMessageDispatcher()).addObserver(MessageType.SERVICE_UPDATE, this.updateListener);
        (TeltelinApplication.getInstance().getConnectionManager().getMessageDispatcher()).addObserver(MessageType.SERVICE_UPDATE_SUCCESS,
                this.updateSuccessListener);
    }

    /**
     * Takes the map lock so a read never overlaps an insert made by updateListener.
     */
    public final Service2 getService(TServiceId id) {
        synchronized(this.services) {
            return this.services.get(id);
        }
    }

    /**
     * An id with no service in the map throws IllegalArgumentException before any state is
     * touched.
     */
    public final void subscribeToService(TServiceId id, String login, String password) {
        Service2 service = this.getService(id);
        if(service == null) {
            throw new IllegalArgumentException("Trying to subscribe to a service which doesn\'t exists");
        } else {
            // The old state is kept so a failed send can restore it, for example NOT_SUBSCRIBED to
            // REGISTERING and back to NOT_SUBSCRIBED on IOException.
            SubscriptionState previousState = service.getState();
            service.setState(SubscriptionState.REGISTERING);
            // Login and password pass through ByteDecoder.decode before they go into the NEWADD
            // subscribe message.
            String encodedLogin = ByteDecoder.decode(login);
            String encodedPassword = ByteDecoder.decode(password);
            ServiceSubscribeMessage subscribeMessage = new ServiceSubscribeMessage(id, ServiceUpdateType.NEWADD, encodedLogin, encodedPassword);

            // After a successful send the state stays REGISTERING; this method does not change it
            // again.
            try {
                (TeltelinApplication.getInstance()
                        .getConnectionManager().getMessageSender()).send(new OutgoingMessage(subscribeMessage));
            } catch (IOException e) {
                service.setState(previousState);
                Logger.instance.error("Services:subscribeToService Error posting subscribe to service message");
                e.printStackTrace();
            }

        }
    }
}
