/*
 * Drives a singleton client's registration with a notification server through a state machine of
 * DEREGISTERED, REGISTER_REQUEST_SENT, REGISTERED and DEREGISTER_REQUEST_SENT. Public register and
 * unregister calls are queued as tasks on the shared registration dispatcher. Each task checks the
 * current state and either reports a MobileError to the listener or sends a REST request through a
 * request adapter. A successful subscription response stores the expiry and channel in Config,
 * starts the network watcher, binds the renewal Android service and connects the notification
 * engine. Deregistration resets the state, broadcasts an event through the notification engine's
 * binder and unbinds the service. Listener results and state-change notifications are never called
 * inline; they are handed to the dispatcher.
 */
package com.ixroto.mobile.impl.services.registration;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.google.gson.JsonObject;
import com.ixroto.mobile.api.services.registration.RegistrationApplicationListener;
import com.ixroto.mobile.api.services.registration.RegistrationServiceInterface;
import com.ixroto.mobile.api.utilities.Constants;
import com.ixroto.mobile.api.utilities.LogManager;
import com.ixroto.mobile.api.utilities.MobileError;
import com.ixroto.mobile.api.utilities.SubscriptionParametersInterface;
import com.ixroto.mobile.api.utilities.exception.MobileException;
import com.ixroto.mobile.core.NotificationEngine.NetworkWatcher;
import com.ixroto.mobile.core.NotificationEngine.NotificationEngine;
import com.ixroto.mobile.core.RestManager.RestResponse;
import com.ixroto.mobile.core.RestManager.RestResponseHandler;
import com.ixroto.mobile.impl.services.registration.requestadapters.RequestAdapterFactory;
import com.ixroto.mobile.impl.utilities.Config;
import com.ixroto.mobile.impl.utilities.Globals;
import com.ixroto.mobile.impl.utilities.SubscriptionParameters;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONException;

/**
 * This class implements Registration Service
 */
public class RegistrationService implements RegistrationServiceInterface {

	private static final String TAG = "RegistrationService";

	/**
	 * Created lazily by getInstance and dropped by reset, after which the next getInstance builds
	 * a fresh service with its own message receiver and state DEREGISTERED.
	 */
	private static RegistrationService instance;

	/**
	 * The AndroidService class which will provide the renewalService to the
	 * RegistrationService
	 */
	public static GeneralRenewalAndroidService.ServiceBinder generalRenewalServiceBinder;

	/**
	 * Built by initialRenewealService during the first registerToServer task and passed to
	 * bindService in bindRenewealService.
	 */
	public static Intent generalRenewalServiceIntent;

	/**
	 * Static, so it is shared by every instance and cached across binds by
	 * getRegistrationServiceConnection; the bind timeout sets it back to null so a later bind
	 * builds a new one.
	 */
	public static ServiceConnection generalRenewalServiceConnection;

	/**
	 * Created by the first registerToServer task; registerNetworkWatcher and
	 * unregisterNetworkWatcher dereference it, so they rely on that task having run first.
	 */
	private NetworkWatcher networkWatcher;
	/**
	 * Listener from the latest registerToServer call, or a DefaultRegistrationListener when that
	 * call passed null; changeStateAfterRegistrationSucceeded falls back to it.
	 */
	private RegistrationApplicationListener registrationListener;
	/**
	 * Guards initialRenewealService so the renewal intent is built only once per instance.
	 */
	private boolean renewealServiceInitialized = false;

	private Registration_MessageReceiver registrationMessageReceiver;

	/**
	 * The connection passed to the most recent bindService call, kept apart from the static cache
	 * so unbindRenewealService releases exactly that one.
	 */
	private ServiceConnection boundRenewalServiceConnection;

	/**
	 * Starts DEREGISTERED and in this class is changed only through setRegistrationState; the
	 * dispatched register and unregister tasks switch on it to decide whether a request may be
	 * sent.
	 */
	Constants.RegistrationStates registrationState = Constants.RegistrationStates.DEREGISTERED;

	/**
	 * Shared singleton dispatcher: dispatchTask runs the register and unregister work,
	 * dispatchCallback delivers listener results and dispatchNotification delivers state changes.
	 */
	protected RegistrationThreadDispatcher threadDispatcher;

	/**
	 * Subscribes the registration message receiver as soon as the singleton is built, so it is
	 * live before any register call.
	 */
	private RegistrationService() {
		registrationMessageReceiver = new Registration_MessageReceiver(
				"registeration");
		registrationMessageReceiver.subscribe();
		LogManager.log(Constants.LogLevel.INFO, TAG,
				"RegistrationMessageReceiver subscribed");
		this.threadDispatcher = RegistrationThreadDispatcher.getInstance();
	}

	/**
	 * Rolls back to REGISTERED when deregistration fails, queues unregisterFailed with the
	 * exception's code and message, then broadcasts an unregisterFailure event through the
	 * engine's static binder, which must already be set.
	 */
	private void changeStateAfterDeregistrationFailed(
			RegistrationApplicationListener listener,
			final MobileException exception) {
		setRegistrationState(listener,
				Constants.RegistrationStates.REGISTERED);

		if (listener != null) {
			final RegistrationApplicationListener listenerCopy = listener;
			threadDispatcher.dispatchCallback(new Runnable() {
				@Override
				public void run() {
					listenerCopy.unregisterFailed(new MobileError(exception
							.getErrorCode(), exception.getLocalizedMessage()));
				}
			});
		}

		// Builds {"notificationMessage":{"eventType":"unregisterFailure"}} for the notification
		// engine's broadcast.
		JsonObject notificationMessageJsonObject;
		JsonObject eventTypeJsonObject;
		notificationMessageJsonObject = new JsonObject();
		eventTypeJsonObject = new JsonObject();
		eventTypeJsonObject.addProperty("eventType", "unregisterFailure");
		notificationMessageJsonObject.add("notificationMessage",
				eventTypeJsonObject);
		NotificationEngine.notificationServiceBinder
				.sendBroadCastMessage(notificationMessageJsonObject.toString());
	}

	/**
	 * Returns to DEREGISTERED so a later registerToServer is accepted again, and hands the
	 * listener a MobileError that keeps the exception's retryAfter value.
	 */
	protected void changeStateAfterRegistrationFailed(
			RegistrationApplicationListener listener,
			final MobileException exception) {
		setRegistrationState(listener,
				Constants.RegistrationStates.DEREGISTERED);

		if (listener != null) {
			final RegistrationApplicationListener listenerCopy = listener;
			threadDispatcher.dispatchCallback(new Runnable() {
				@Override
				public void run() {
					MobileError registrationError = new MobileError(exception
							.getErrorCode(), exception.getLocalizedMessage());
					registrationError.retryAfter = exception.retryAfter;
					listenerCopy.registerFailed(registrationError);
				}
			});
		}
	}

	/**
	 * Uses the engine's static binder when it exists; otherwise asks the engine singleton to
	 * connect, which covers the case where the binder has not been set yet.
	 */
	private void connectToSpidr() {
		if (NotificationEngine.notificationServiceBinder == null) {
			NotificationEngine.getInstance().connect();
		} else {
			NotificationEngine.notificationServiceBinder.connectToSpidr();
		}
	}

	/**
	 * Maps a server status code to a MobileError code: 400 and 404 give 3, 401 gives 1, 403 gives
	 * 2, 405 gives 5, 600 gives 9, 51 gives 14, and anything else, for example 500, gives 4. It
	 * only builds and returns the exception; nothing here throws.
	 */
	private MobileException createExceptionWithResponseCode(int responseCode,
			String reasonPhrase) throws MobileException {
		MobileException exception;
		switch (responseCode) {
		case 400:
			exception = new MobileException(3, reasonPhrase);
			break;
		case 404:
			exception = new MobileException(3, reasonPhrase);
			break;
		case 403:
			exception = new MobileException(2, reasonPhrase);
			break;
		case 401:
			exception = new MobileException(1, reasonPhrase);
			break;
		case 405:
			exception = new MobileException(5, reasonPhrase);
			break;
		case 600:
			exception = new MobileException(9, reasonPhrase);
			break;
		case 51:
			exception = new MobileException(14, reasonPhrase);
			break;
		default:
			exception = new MobileException(4, reasonPhrase);
		}
		return exception;
	}

	/**
	 * Tears down locally first (network watcher, state, success callback, renewal binding) and
	 * only then sends the unsubscription request; its handler does nothing, so the success
	 * callback is already queued whatever the server answers.
	 */
	private void deregisterClient(String subscriptionId,
			final RegistrationApplicationListener listener) {
		unregisterNetworkWatcher();

		LogManager
				.log(Constants.LogLevel.INFO, TAG,
						"Registration.RegistrationService - logout() :: Logout was successful!!");

		changeStateAfterDeregistrationSucceeded(listener);

		unbindRenewealService();

		RequestAdapterFactory.createRequestAdapter().sendUnSubscriptionRequest(
				subscriptionId, new RestResponseHandler() {

					@Override
					public void onException(Exception exception) {
					}

					@Override
					public void onFinish(RestResponse response) {
					}
				});

	}

	private Context getContext() {
		return Globals.applicationContext;
	}

	/**
	 * Gets the instance of the registration service.
	 * 
	 * @return The instance of the registration service
	 */
	public synchronized static RegistrationService getInstance() {
		// The method is synchronized, so concurrent first calls still build a single instance
		// until reset clears it.
		if (instance == null) {
			instance = new RegistrationService();
		}
		return instance;
	}

	/**
	 * Returns the cached static connection, creating it on first use together with a 4000 ms
	 * timeout; on connection the binder is stored, given this service and asked to renew using
	 * Config.subscriptionParameters.
	 */
	private ServiceConnection getRegistrationServiceConnection() {
		if (generalRenewalServiceConnection == null) {
			LogManager.log(Constants.LogLevel.INFO, TAG,
					"ServiceConnection creating");
			final Handler handler = new Handler();
			final Runnable timeoutRunnable = new Runnable() {
				@Override
				public void run() {
					generalRenewalServiceConnection = null;
					LogManager
							.log(Constants.LogLevel.ERROR,
									TAG,
									"Renewal service could not launched. Did you forget to add "
											+ "'com.ixroto.mobile.impl.services.registration.GeneralRenewalAndroidService'"
											+ " to application manifest?");
				}
			};

			// If onServiceConnected has not run within 4000 ms, the cached connection is cleared
			// and an error is logged. The next bind then builds a new connection. new
			// Handler() uses the calling thread's Looper, so that thread must have one.
			handler.postDelayed(timeoutRunnable, 4000);

			generalRenewalServiceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName className,
						final IBinder service) {
					// Cancels the timeout so the cached connection is kept once the service has
					// actually connected.
					handler.removeCallbacks(timeoutRunnable);
					// Binder setup and the renewal call run on the dispatcher rather than on the
					// main thread, where Android delivers onServiceConnected.
					threadDispatcher.dispatchTask(new Runnable() {
						public void run() {
							LogManager.log(Constants.LogLevel.INFO, TAG,
									"ServiceConnection connected");
							generalRenewalServiceBinder = (GeneralRenewalAndroidService.ServiceBinder) service;
							generalRenewalServiceBinder
									.setRegistrationService(RegistrationService.this);
							generalRenewalServiceBinder
									.renewRegistration(Config.subscriptionParameters);
						}
					});
				}

				@Override
				public void onServiceDisconnected(ComponentName arg) {
					LogManager.log(Constants.LogLevel.TRACE, TAG,
							"ServiceConnection disconnected");
				}
			};
		}
		return generalRenewalServiceConnection;
	}

	/**
	 * Stores the parameters in Config before sending, because the success path and the renewal
	 * service's onServiceConnected read Config.subscriptionParameters later.
	 */
	private void registerClient(SubscriptionParametersInterface parameters,
			final RegistrationApplicationListener listener) {

		Config.notificationType = parameters.getNotificationType();
		Config.subscriptionParameters = parameters;

		// Moving to REGISTER_REQUEST_SENT makes later registerToServer and unRegisterFromServer
		// calls fail with "Registration in progress" until the response is handled.
		setRegistrationState(listener,
				Constants.RegistrationStates.REGISTER_REQUEST_SENT);

		// Send the subscription request over to the server
		RequestAdapterFactory.createRequestAdapter().sendSubscriptionRequest(
				parameters, new RestResponseHandler() {

					@Override
					public void onException(Exception exception) {
						// Transport errors that are not a MobileException are wrapped with code 7
						// and the original message.
						if (exception instanceof MobileException) {
							changeStateAfterRegistrationFailed(listener,
									(MobileException) exception);
						} else {
							changeStateAfterRegistrationFailed(listener,
									new MobileException(7, exception
											.getMessage()));
						}
					}

					@Override
					public void onFinish(RestResponse response) {
						int responseCode = response.getResponseCode();
						SubscriptionWrapper subscriptionWrapper;
						try {
							String responseBody = response.getResponseBody();
							subscriptionWrapper = new SubscriptionWrapper(
									responseBody);
							// Body status codes 2 and 0 count as success; any other goes through
							// createExceptionWithResponseCode, so a body status of 403 ends as
							// error code 2 with the HTTP reason phrase and the body's retryAfter.
							if (subscriptionWrapper.getStatusCode() != 2
									&& subscriptionWrapper.getStatusCode() != 0) {
								LogManager.log(Constants.LogLevel.ERROR, TAG,
										"Registration Failed. Return Code :: "
												+ subscriptionWrapper
														.getStatusCode()
												+ " HTTTCode : " + responseCode);
								LogManager.log(Constants.LogLevel.ERROR, TAG,
										"failed cause : "
												+ response.getResponseBody());

								MobileException subscriptionException = createExceptionWithResponseCode(
										subscriptionWrapper.getStatusCode(),
										response.getReasonPhrase());
								subscriptionException.retryAfter = subscriptionWrapper
										.getRetryAfter();
								changeStateAfterRegistrationFailed(listener,
										subscriptionException);
								return;
							}
						} catch (JSONException e) {
							LogManager.log(Constants.LogLevel.ERROR, TAG,
									"Malformed JSON " + e.getMessage());
							changeStateAfterRegistrationFailed(listener,
									new MobileException(7, e.getMessage()));
							return;
						} catch (MobileException e) {
							LogManager.log(Constants.LogLevel.ERROR, TAG,
									e.getMessage());
							changeStateAfterRegistrationFailed(listener, e);
							return;
						}

						// Only reached when the body parsed and its status was accepted; the
						// network watcher exists here because registerToServer creates it before
						// calling registerClient.
						registerNetworkWatcher();

						Config.subscriptionParameters
								.setExpireTime(subscriptionWrapper.getExpires());

						Config.notificationChannel = subscriptionWrapper
								.getNotificationChannel();
						// The channel ID is the text after the last '/', e.g. "a/b/c42" gives
						// "c42"; a channel with no '/' gives lastIndexOf -1, so the whole string
						// is kept. getSubscriptionId returns this value.
						Config.notificationChannelID = Config.notificationChannel
								.substring(Config.notificationChannel
										.lastIndexOf('/') + 1);

						LogManager.log(Constants.LogLevel.INFO, TAG,
								"subscribe() :: Registration Success!!");

						// Binding triggers renewRegistration once the service connects, so the
						// expiry stored above must be set before this call.
						bindRenewealService();

						connectToSpidr();
					}
				});
	}

	/**
	 * Drops the singleton reference so the next getInstance builds a new service in state
	 * DEREGISTERED; static fields such as the cached connection and binder are not cleared.
	 */
	public static void reset() {
		instance = null;
	}

	/**
	 * Checks in order and throws code 6 naming the first bad field: expiry must be positive,
	 * notification type non-null, and the service list non-null, non-empty and free of null
	 * entries. For example, expiry 0 with a null type reports only "ExpireTime".
	 */
	private void validateSubscriptionParameters(
			SubscriptionParametersInterface parameters)
			throws MobileException {
		int expires = parameters.getExpireTime();

		Constants.NotificationType notificationType = parameters
				.getNotificationType();

		List<String> serviceTypes = parameters.getServices();

		if (expires <= 0) {
			throw new MobileException(6, "ExpireTime");
		} else if (notificationType == null) {
			throw new MobileException(6, "Notification Type");
		} else if (serviceTypes == null || serviceTypes.size() == 0
				|| serviceTypes.contains(null)) {
			throw new MobileException(6, "Service list");
		}
	}

	/**
	 * Needs generalRenewalServiceIntent from initialRenewealService; BIND_AUTO_CREATE makes
	 * Android create the service if it is not running.
	 */
	protected void bindRenewealService() {
		Intent service = RegistrationService.generalRenewalServiceIntent;
		Context context = getContext();
		boundRenewalServiceConnection = getRegistrationServiceConnection();
		context.bindService(service, boundRenewalServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Sets DEREGISTERED, queues unregisterSucceeded, disconnects the notification engine if
	 * connected and broadcasts an unregisterSuccess event through the engine's static binder.
	 */
	protected void changeStateAfterDeregistrationSucceeded(
			RegistrationApplicationListener listener) {
		setRegistrationState(listener,
				Constants.RegistrationStates.DEREGISTERED);

		if (listener != null) {
			final RegistrationApplicationListener listenerCopy = listener;
			threadDispatcher.dispatchCallback(new Runnable() {
				@Override
				public void run() {
					listenerCopy.unregisterSucceeded();
				}
			});
		}

		NotificationEngine engine = NotificationEngine.getInstance();
		if (engine.isConnected()) {
			engine.disconnect();
		}

		JsonObject notificationMessageJsonObject;
		JsonObject eventTypeJsonObject;
		notificationMessageJsonObject = new JsonObject();
		eventTypeJsonObject = new JsonObject();
		eventTypeJsonObject.addProperty("eventType", "unregisterSuccess");
		notificationMessageJsonObject.add("notificationMessage",
				eventTypeJsonObject);
		NotificationEngine.notificationServiceBinder
				.sendBroadCastMessage(notificationMessageJsonObject.toString());
	}

	/**
	 * A null argument falls back to the listener stored by registerToServer, so callers without a
	 * listener reference still reach the application.
	 */
	protected void changeStateAfterRegistrationSucceeded(
			RegistrationApplicationListener applicationListener) {
		if (applicationListener == null) {
			applicationListener = registrationListener;
		}

		setRegistrationState(applicationListener,
				Constants.RegistrationStates.REGISTERED);

		if (applicationListener != null) {
			final RegistrationApplicationListener listenerCopy = applicationListener;
			threadDispatcher.dispatchCallback(new Runnable() {
				@Override
				public void run() {
					listenerCopy.registerSucceeded();
				}
			});
		}
	}

	@Override
	public SubscriptionParametersInterface createSubscriptionParameters() {
		SubscriptionParametersInterface subscriptionParameters = new SubscriptionParameters();
		return subscriptionParameters;
	}

	/**
	 * Uses the channel ID stored on registration as the subscription ID for the unsubscription
	 * request.
	 */
	protected void deregisterClient(
			RegistrationApplicationListener listener) {
		deregisterClient(getSubscriptionId(), listener);
	}

	@Override
	@Deprecated
	/** Forcefully un-registers to mobile server. */
	public void forceUnregisterFromServer() {
		// Same as unRegisterFromServer with no listener: the state machine runs but no result
		// callback is delivered.
		unRegisterFromServer(null);
	}

	protected RegistrationApplicationListener getRegistrationListener() {
		return registrationListener;
	}

	@Override
	public Constants.RegistrationStates getRegistrationState() {
		return registrationState;
	}

	@Override
	public List<String> getServiceTypes() {
		// Returns the services from Config.subscriptionParameters, which registerClient sets.
		return Config.subscriptionParameters.getServices();
	}

	@Override
	public String getSubscriptionId() {
		// The subscription ID is the channel ID derived in the registration success path.
		return Config.notificationChannelID;
	}

	protected void initialRenewealService() {
		generalRenewalServiceIntent = new Intent(getContext(),
				GeneralRenewalAndroidService.class);
	}

	protected void initializeNetworkWatcher() {
		this.networkWatcher = new NetworkWatcher(Globals.applicationContext);
	}

	/**
	 * Requires initializeNetworkWatcher to have run; the register task does that before any
	 * request is sent.
	 */
	public void registerNetworkWatcher() {
		this.networkWatcher.registerNetworkWatcher();
	}

	/**
	 * All work runs as a dispatcher task, so this returns at once and every outcome reaches the
	 * listener through dispatchCallback.
	 */
	@Override
	public void registerToServer(
			final SubscriptionParametersInterface parameters,
			final RegistrationApplicationListener listener) {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				LogManager.logInvocation(TAG, this.getClass().getName(),
						this.getClass().getEnclosingMethod().getName());

				if (RegistrationService.this.networkWatcher == null) {
					RegistrationService.this.initializeNetworkWatcher();
				}

				if (RegistrationService.this.renewealServiceInitialized == false) {
					RegistrationService.this.renewealServiceInitialized = true;
					RegistrationService.this.initialRenewealService();
				}

				// A null listener is replaced by DefaultRegistrationListener for the validation
				// and state errors below, but registerClient still receives the original argument,
				// so request failures and state changes then go to no listener.
				if (listener == null) {
					RegistrationService.this.registrationListener = new DefaultRegistrationListener();
				} else {
					RegistrationService.this.registrationListener = listener;
				}
				// Validation runs before the state check, so invalid parameters fail with code 6
				// even when already registered.
				try {
					RegistrationService.this
							.validateSubscriptionParameters(parameters);
				} catch (final MobileException exception) {
					LogManager
							.log(Constants.LogLevel.ERROR, TAG, exception.getMessage());
					RegistrationService.this.threadDispatcher
							.dispatchCallback(new Runnable() {
								@Override
								public void run() {
									RegistrationService.this.registrationListener
											.registerFailed(new MobileError(
													exception.getErrorCode(),
													exception
															.getLocalizedMessage()));
								}
							});

					return;
				}

				// Only DEREGISTERED sends a request; every other state answers registerFailed with
				// code 5 and a message naming the blocking state.
				switch (RegistrationService.this.registrationState) {
				case REGISTERED:
					RegistrationService.this.threadDispatcher
							.dispatchCallback(new Runnable() {
								@Override
								public void run() {
									RegistrationService.this.registrationListener
											.registerFailed(new MobileError(
													5,
													"Already registered"));
								}
							});
					break;
				case REGISTER_REQUEST_SENT:
					RegistrationService.this.threadDispatcher
							.dispatchCallback(new Runnable() {
								@Override
								public void run() {
									RegistrationService.this.registrationListener
											.registerFailed(new MobileError(
													5,
													"Registration in progress"));
								}
							});

					break;
				case DEREGISTERED:
					RegistrationService.this.registerClient(parameters,
							listener);
					break;
				case DEREGISTER_REQUEST_SENT:
				default:
					RegistrationService.this.threadDispatcher
							.dispatchCallback(new Runnable() {
								@Override
								public void run() {
									RegistrationService.this.registrationListener
											.registerFailed(new MobileError(
													5,
													"Deregistration in progress"));
								}
							});
					break;
				}
			}
		});
	}

	protected void setRegistrationListener(
			RegistrationApplicationListener registrationListener) {
		this.registrationListener = registrationListener;
	}

	protected void setRegistrationState(
			RegistrationApplicationListener listener,
			Constants.RegistrationStates newState) {
		// Setting the state it already has sends no registrationStateChanged; the listener and
		// state are copied into finals so the runnable can capture them.
		if (registrationState != newState) {
			registrationState = newState;
			if (listener != null) {
				final RegistrationApplicationListener listenerCopy = listener;
				final Constants.RegistrationStates copyOfState = newState;
				// State changes use dispatchNotification, a separate path from the result
				// callbacks sent with dispatchCallback.
				threadDispatcher.dispatchNotification(new Runnable() {
					@Override
					public void run() {
						listenerCopy.registrationStateChanged(copyOfState);
					}
				});
			}
		}
	}

	/**
	 * Only REGISTERED deregisters; DEREGISTERED, DEREGISTER_REQUEST_SENT and any other state
	 * answer unregisterFailed with code 5, and only when a listener was given.
	 */
	@Override
	public void unRegisterFromServer(final RegistrationApplicationListener listener) {
		threadDispatcher.dispatchTask(new Runnable() {
			@Override
			public void run() {
				LogManager.logInvocation(TAG, this.getClass().getName(),
						this.getClass().getEnclosingMethod().getName());
				switch (RegistrationService.this.registrationState) {

				case DEREGISTERED:
					if (listener != null) {
						RegistrationService.this.threadDispatcher
								.dispatchCallback(new Runnable() {
									@Override
									public void run() {
										listener.unregisterFailed(new MobileError(
												5,
												"Already unregistered"));
									}

								});
					}
					break;
				case REGISTERED:
					RegistrationService.this.deregisterClient(listener);
					break;
				case DEREGISTER_REQUEST_SENT:
					if (listener != null) {
						RegistrationService.this.threadDispatcher
								.dispatchCallback(new Runnable() {
									@Override
									public void run() {
										listener.unregisterFailed(new MobileError(
												5,
												"Deregistration in progress"));
									}

								});
					}
					break;
				// Covers REGISTER_REQUEST_SENT, hence the "Registration in progress" message.
				default:
					if (listener != null) {
						RegistrationService.this.threadDispatcher
								.dispatchCallback(new Runnable() {
									@Override
									public void run() {
										listener.unregisterFailed(new MobileError(
												5,
												"Registration in progress"));
									}
								});

					}
				}
			}
		});
	}

	@Override
	public void unRegisterFromServer(String subscriptionId,
			RegistrationApplicationListener listener) throws MobileException {
		// Logs the call and then queues the same task as the one-argument unRegisterFromServer.
		LogManager.logInvocation(TAG, this.getClass().getName(),
				"unRegisterFromServer");
		unRegisterFromServer(listener);
	}

	protected void unbindRenewealService() {
		// Only the connection that was actually bound is released, even if the timeout has
		// cleared the cached field.
		ServiceConnection connection = boundRenewalServiceConnection;
		if (connection != null) {
			boundRenewalServiceConnection = null;
			getContext().unbindService(connection);
		}

	}

	/**
	 * Like registerNetworkWatcher, depends on the watcher created by the first register task.
	 */
	public void unregisterNetworkWatcher() {
		this.networkWatcher.unregisterNetworkWatcher();
	}

	/**
	 * Picks deregistration or registration handling from registrationState at the moment the
	 * response arrives; in any other state both exceptions and responses are ignored.
	 */
	protected class ServiceRestResponseHandler implements RestResponseHandler {

		private RegistrationApplicationListener listener;

		public ServiceRestResponseHandler(
				RegistrationApplicationListener listener) {
			this.listener = listener;
		}

		@Override
		public void onException(Exception exception) {
			// Non-MobileException errors get code 7: deregistration uses the fixed text
			// "Unregistration Failed" while registration keeps the exception's message.
			if (registrationState == Constants.RegistrationStates.DEREGISTER_REQUEST_SENT) {
				if (exception instanceof MobileException) {
					changeStateAfterDeregistrationFailed(listener,
							(MobileException) exception);
				} else {
					changeStateAfterDeregistrationFailed(
							listener,
							new MobileException(7, "Unregistration Failed"));
				}
			} else if (registrationState == Constants.RegistrationStates.REGISTER_REQUEST_SENT) {
				if (exception instanceof MobileException) {
					changeStateAfterRegistrationFailed(listener,
							(MobileException) exception);
				} else {
					changeStateAfterRegistrationFailed(
							listener,
							new MobileException(7, exception.getMessage()));
				}
			}

		}

		@Override
		public void onFinish(RestResponse response) {
			if (registrationState == Constants.RegistrationStates.DEREGISTER_REQUEST_SENT) {
				LogManager.log(Constants.LogLevel.TRACE, TAG,
						"ServiceRestResponseHandler.onFinishDeregistration will be called.");
				onFinishDeregistration(response);
			} else if (registrationState == Constants.RegistrationStates.REGISTER_REQUEST_SENT) {
				LogManager.log(Constants.LogLevel.TRACE, TAG,
						"ServiceRestResponseHandler.onFinishRegistration will be called.");
				onFinishRegistration(response);
			}

		}

		/**
		 * Any status other than 200 rolls back to REGISTERED via
		 * changeStateAfterDeregistrationFailed; on 200 the same local teardown as deregisterClient
		 * runs.
		 */
		protected void onFinishDeregistration(RestResponse response) {
			if (response.getResponseCode() != 200) {
				changeStateAfterDeregistrationFailed(
						listener,
						new MobileException(7, "Unregistration Failed"));
			} else {
				unregisterNetworkWatcher();

				LogManager
						.log(Constants.LogLevel.INFO, TAG,
								"Registration.RegistrationService - logout() :: Logout was successful!!");

				changeStateAfterDeregistrationSucceeded(listener);

				unbindRenewealService();
			}
		}

		/**
		 * Unlike registerClient's handler, success here is judged by HTTP 201 instead of the
		 * body's status, though the error code still comes from the body status.
		 */
		protected void onFinishRegistration(RestResponse response) {
			int responseCode = response.getResponseCode();
			SubscriptionWrapper subscriptionWrapper;
			try {

				String responseBody = response.getResponseBody();
				// The body is parsed before the HTTP code is checked, so an error response with a
				// non-JSON body is reported as code 7 "Malformed JSON" rather than through the
				// status mapping.
				subscriptionWrapper = new SubscriptionWrapper(responseBody);
				if (responseCode != HttpURLConnection.HTTP_CREATED) {
					LogManager.log(Constants.LogLevel.ERROR, TAG,
							"Registration Failed. Return Code :: "
									+ responseCode);
					LogManager.log(Constants.LogLevel.ERROR, TAG,
							"failed cause : " + response.getResponseBody());

					MobileException subscriptionException = createExceptionWithResponseCode(
							subscriptionWrapper.getStatusCode(),
							response.getReasonPhrase());
					subscriptionException.retryAfter = subscriptionWrapper
							.getRetryAfter();
					changeStateAfterRegistrationFailed(listener,
							subscriptionException);
					return;
				}

			} catch (JSONException e) {
				LogManager.log(Constants.LogLevel.ERROR, TAG,
						"Malformed JSON " + e.getMessage());
				changeStateAfterRegistrationFailed(listener,
						new MobileException(7, e.getMessage()));
				return;
			} catch (MobileException e) {
				LogManager.log(Constants.LogLevel.ERROR, TAG, e.getMessage());
				changeStateAfterRegistrationFailed(listener, e);
				return;
			}

			// update registration parameters
			registerNetworkWatcher();

			// Same success steps as registerClient: store expiry and channel, take the channel ID
			// after the last '/', bind the renewal service and connect the engine.
			Config.subscriptionParameters.setExpireTime(subscriptionWrapper
					.getExpires());

			Config.notificationChannel = subscriptionWrapper
					.getNotificationChannel();
			Config.notificationChannelID = Config.notificationChannel
					.substring(Config.notificationChannel.lastIndexOf('/') + 1);

			LogManager
					.log(Constants.LogLevel.INFO, TAG,
							"subscribe() :: Registration Success!!");

			// Bind with the renewal service to enable registration expiry
			// handling.
			bindRenewealService();

			connectToSpidr();
		}

	}
}
