/*
 * Hosts a chat conversation on Android: a RecyclerView of chat elements filled page by page from a
 * history loader, a weakly held delegate through which chat logic injects, updates and removes
 * elements and floating or docked components, and runtime permission requests raised as action
 * events. The UI provider, configuration provider, history loader and chat handler must be set
 * before the view is created, because onCreateView builds the recycler and starts the first
 * history load from them. The adapter, the history offset, the component map and one notification
 * dispatcher are shared by the delegate, the broadcast receiver and the scroll handler. The chat
 * counts as loaded only after the first history page arrives, and postMessage and the delegate's
 * getCanDelegate depend on that flag.
 */
package com.welrolix.convesationui.fragments;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.AnimatorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.integration.core.ActionRequestEvent;
import com.integration.core.ErrorEvent;
import com.integration.core.StateEvent;
import com.welrolix.accessibility.voice.engines.textToSpeech.TTSEngine;
import com.welrolix.convesationui.R;
import com.welrolix.convesationui.abstractViewsAndListeners.ScrollableView;
import com.welrolix.convesationui.adapter.ChatRecyclerAdapter;
import com.welrolix.convesationui.adapter.StickyHeaderChatAdapter;
import com.welrolix.convesationui.structure.CmpEvent;
import com.welrolix.convesationui.structure.FeaturePermission;
import com.welrolix.convesationui.structure.PermissionRequest;
import com.welrolix.convesationui.structure.UItilityKt;
import com.welrolix.convesationui.structure.UiConfigurations;
import com.welrolix.convesationui.structure.components.ChatComponent;
import com.welrolix.convesationui.structure.components.ComponentKt;
import com.welrolix.convesationui.structure.components.ReadRequest;
import com.welrolix.convesationui.structure.components.TTSCmp;
import com.welrolix.convesationui.structure.components.TTSConfig;
import com.welrolix.convesationui.structure.components.TTSReadAlterProvider;
import com.welrolix.convesationui.structure.elements.ChatElement;
import com.welrolix.convesationui.structure.elements.ContentChatElement;
import com.welrolix.convesationui.structure.elements.QuickOptionsElement;
import com.welrolix.convesationui.structure.elements.StorableChatElement;
import com.welrolix.convesationui.structure.factory.ChatElementFactory;
import com.welrolix.convesationui.structure.handlers.ChatDelegate;
import com.welrolix.convesationui.structure.handlers.ChatHandler;
import com.welrolix.convesationui.structure.history.ChatHistoryHandler;
import com.welrolix.convesationui.structure.history.HistoryCompletion;
import com.welrolix.convesationui.structure.history.HistoryLoader;
import com.welrolix.convesationui.structure.providers.ChatElementsUIProvider;
import com.welrolix.convesationui.structure.providers.ChatInputUIProvider;
import com.welrolix.convesationui.structure.providers.ChatUIProvider;
import com.welrolix.convesationui.structure.providers.UIConfigurationProvider;
import com.welrolix.convesationui.structure.providers.UIProvider;
import com.welrolix.convesationui.viewholder.controllers.UIElementController;
import com.welrolix.convesationui.views.ChatScrollDownView;
import com.welrolix.convesationui.views.ChatbarData;
import com.welrolix.convesationui.views.EndChatDialogCmpAdapter;
import com.welrolix.convesationui.views.PortableCmpAdapter;
import com.welrolix.convesationui.views.TypingUIAdapter;
import com.welrolix.convesationui.views.UploadsCmpAdapter;
import com.welrolix.convesationui.views.autocomplete.ChatInputComponent;
import com.welrolix.convesationui.views.autocomplete.ChatInputViewProvider;
import com.welrolix.nanoengine.FeedbackConfiguration;
import com.welrolix.nanoengine.model.configuration.ConfigurationLoaded;
import com.welrolix.nanoengine.model.configuration.DatestampFormatFactory;
import com.welrolix.nanoengine.model.configuration.StyleConfig;
import com.welrolix.nanoengine.model.configuration.TimestampStyle;
import com.welrolix.nanoengine.model.conversation.statement.OutgoingStatement;
import com.welrolix.nanoengine.model.conversation.statement.QuickOption;
import com.welrolix.sdkcore.model.ChatStatement;
import com.welrolix.sdkcore.model.StatementScope;
import com.welrolix.sdkcore.utils.DataStructure;
import com.welrolix.sdkcore.utils.DispatchContinuation;
import com.welrolix.sdkcore.utils.Event;
import com.welrolix.sdkcore.utils.EventListener;
import com.welrolix.sdkcore.utils.NRError;
import com.welrolix.sdkcore.utils.Notifiable;
import com.welrolix.sdkcore.utils.Notification;
import com.welrolix.sdkcore.utils.NotificationBus;
import com.welrolix.sdkcore.utils.NotificationsDispatcher;
import com.welrolix.sdkcore.utils.UtilityMethodsKt;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.NotNull;

/**Conversation container fragment
 */
public class NRConversationFragment extends Fragment implements EventListener {

	/**
	 * Log tag shared by the fragment and its nested helper classes.
	 */
	public static final String TAG_ChatFragment = "ChatFragment";

    /**
     * Creates the delegate at once, so getChatDelegate returns the same instance from construction
     * until onDestroy clears it.
     */
    public NRConversationFragment() {
        getChatDelegate();
    }

    public static NRConversationFragment newInstance(){
        return new NRConversationFragment();
    }

    /**
     * Passing null releases the held provider, so later TTS components read text without changing
     * it; a non-null provider is held only softly.
     */
    public void setTTSReadAlterProvider(@Nullable TTSReadAlterProvider ttsReadAlterProvider){
        if (ttsReadAlterProvider== null)
            this.ttsReadAlterProvider.clear();
        else this.ttsReadAlterProvider = new SoftReference<>(ttsReadAlterProvider);
    }

	private ChatUIProvider chatUiProvider;
    private UIConfigurationProvider configurationProvider;
	/**
	 * Starts as an empty soft reference rather than null, so get() and clear() can be called
	 * without a null check.
	 */
	private SoftReference<TTSReadAlterProvider> ttsReadAlterProvider = new SoftReference<>(null);
	/**
	 * Set only by onChatReady; until then postMessage reports an error instead of posting, and the
	 * delegate reports that it cannot delegate.
	 */
	private boolean isLoaded = false;

    public void setChatUIProvider(ChatUIProvider chatUiProvider) {
        this.chatUiProvider = chatUiProvider;
    }

    @Nullable
    public ConfigurationLoaded setConfigurationProvider(UIConfigurationProvider configurationProvider) {
        // The returned listener holds this fragment weakly and refreshes the list when a
        // configuration load reports success; the provider set here is read directly by
        // initChatRecycler, so it must be set before the view is created.
        this.configurationProvider = configurationProvider;
        return new ConfigurationUpdateListener(this);
    }

    /**
     * Bound to the main looper, so history results and debounced image refreshes always run on the
     * UI thread whatever thread posted them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Stays null until setEventListener is called; readers check both the reference and its
     * content.
     */
    private SoftReference<EventListener> eventListener = null;

    public void setEventListener(EventListener listener) {
        eventListener = new SoftReference<>(listener);
    }

	/**
	 * Maps a permission request code to the callback waiting for its result. A second request with
	 * the same code is dropped while one is pending, so each code has at most one waiting
	 * callback.
	 */
	private ConcurrentHashMap<Integer, Function1<Boolean, Unit>> pendingPermissionRequests = new ConcurrentHashMap<>();
	private ChatBroadcastReceiver receiver;

	private void registerNotifications() {

		// A new receiver is created on each call and the previous one is not kept, so this should
		// run once per built view.
		receiver = new ChatBroadcastReceiver(this);
		// The dispatcher routes only removables_update to this receiver; the receiver's own
		// notifications() list is empty, so this explicit list is what subscribes it.
		notifier.register(receiver, new ArrayList<>(Collections.singletonList("removables_update")));

	}

	/**
	 * Listens on two channels: broadcasts from the notification bus (image loaded, injected
	 * notification) and in-process notifications from the fragment's dispatcher (element removal).
	 * It holds the fragment weakly, so each handler returns early once the fragment is gone.
	 */
	private static class ChatBroadcastReceiver extends BroadcastReceiver implements Notifiable {

		private String notificationsReceiverId = null;
		/**
		 * Marks that an image load is waiting for a list refresh; the delayed runnable refreshes
		 * only while it is set and resets it.
		 */
		boolean needUpdate = false;
		private WeakReference<NRConversationFragment> chatRef;
	    public ChatBroadcastReceiver(NRConversationFragment conversationFragment) {

			chatRef = new WeakReference<>(conversationFragment);

			/**
	    	 * register on the notification bus for image loading and injected notifications.
	    	 * */
	    	Context context = conversationFragment.getContext();
	    	if (context != null) {
	    		// Without a context nothing is registered and the id stays null, so clear() then
	    		// skips unregistering.
	    		notificationsReceiverId = NotificationBus.INSTANCE.register(new String[]{"welrolix.action.ImageLoaded", "injectNotification"}, context, this);
	    	}
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			// Broadcasts with no action are ignored; actions other than the two registered ones
			// fall through the switch untouched.
			if  (intent == null || intent.getAction() == null) {
				return;
			}

			switch (intent.getAction()) {
				case "welrolix.action.ImageLoaded":
					onImageLoad();
					break;

				case "injectNotification":
					if (chatRef.get() == null)
						return;

					// Turns the bus broadcast into an in-process notification named by the
					// intent's notification extra, so fragment components registered on the
					// dispatcher receive it.
					chatRef.get().notifier.notify(new Notification(intent.getStringExtra("notification")));
					break;
			}

		}

		@SuppressWarnings("ConstantConditions")
		private void onImageLoad(){
			/* when an image has loaded, schedule a (debounced) refresh of the chat items */

			if (chatRef.get() == null)
				return;

			// Debounces image loads: each load cancels the pending refresh and schedules a new one
			// 800 ms later. For example, images loading at 0, 300 and 600 ms give one refresh at
			// 1400 ms.
			needUpdate= true;
			chatRef.get().mainHandler.removeCallbacks(updateChatRun);
			chatRef.get().mainHandler.postDelayed(updateChatRun, 800);
		}


		@Override
		public void onNotify(@NotNull Notification notification, @NotNull DispatchContinuation dispatcher) {
			Log.d(TAG_ChatFragment, "onNotify: " + notification.getNotification());

			switch (notification.getNotification()) {
				case "removables_update":
					// The notification data is cast to the id of the element to remove; a null id
					// removes nothing.
					onRemovablesUpdateNotification((String) UtilityMethodsKt.getAs(notification.getData()));
					break;
			}
		}

		/**
		 * Synchronized on the receiver, so removals from several notifications are applied one at
		 * a time.
		 */
		private synchronized void onRemovablesUpdateNotification(String elementId){

			if (chatRef.get() == null)
				return;


			try {
				Log.d(TAG_ChatFragment, "chatFragment: got elementId = " + elementId + " for removal");
				if (elementId != null)
					chatRef.get().chatAdapter.removeElement(elementId);

			} catch (NumberFormatException ignored) {
			}
		}

		@NotNull
		@Override
		public ArrayList<String> notifications() {
			// Returns nothing because the subscription is given explicitly when registering with
			// the dispatcher.
			return new ArrayList<>();
		}

		/**
		 * Run on the main handler once the debounce delay has passed after the latest image load.
		 */
		private Runnable updateChatRun = new Runnable() {
			@Override
			public void run() {

				if (chatRef.get() != null && needUpdate) {
					Log.d("scrolling", "updateChatRun: broadcast needed update");

					needUpdate = false;
					if (chatRef.get() != null) {
						// Setting the flag before notifyDataSetChanged makes the layout manager
						// nudge the last item fully into view after the relayout, since loaded
						// images can change item heights.
						ChatLayoutManager layoutManager = (ChatLayoutManager) chatRef.get().chatRecycler.getLayoutManager();
						if (layoutManager != null)
							layoutManager.scrollOnNextLayout = true;

						chatRef.get().chatAdapter.notifyDataSetChanged();
					}
				}
			}
		};

		/**
		 * Unregisters from the bus only when it registered and the fragment still has a context,
		 * then drops the fragment reference so later broadcasts do nothing.
		 */
		public void clear() {
	    	Context context = chatRef.get() != null ? chatRef.get().getContext() : null;
	    	if (notificationsReceiverId != null && context != null) {
	    		NotificationBus.INSTANCE.unregister(context, notificationsReceiverId);
			}
			chatRef.clear();
		}

	}

	@Override
	public void handleEvent(@NotNull String name, @NotNull Event event) {
		// Action requests are handled here; every other event name goes to the chat handler, or is
		// dropped if none is set.
		switch (name) {
			case "actionRequest" : handleActionRequest((ActionRequestEvent) event);
				break;
			default:
				if (chatHandler != null) {
					chatHandler.handleEvent(name, event);
                }
		}
	}

	private void handleActionRequest(ActionRequestEvent event) {

		// Only featurePermissionRequest is acted on; other actions are ignored and their callbacks
		// are not invoked.
		switch (event.getAction()) {
			case "featurePermissionRequest":
				FeaturePermission permissionRequest= (FeaturePermission) event.getDetails();
				requestFeaturePermission(permissionRequest, event.getCallback());
				break;
		}
	}

	private void requestFeaturePermission(FeaturePermission request, @Nullable Function1<Boolean, Unit> callback) {

		// A disabled feature answers false at once without asking the user; the feature key and
		// its default come from the request itself.
		if (configurationProvider.isEnabled(request.getKey(), request.getDefaultVal())) {
			requestPermission(request, callback);
		} else if (callback != null) {
			callback.invoke(false);
		}
	}

	private void requestPermission(PermissionRequest request, @Nullable Function1<Boolean, Unit> callback) {

		// With no context there is no screen to ask from, so the callback gets false straight
		// away.
		if (getContext() == null) {
			if (callback != null) {
				callback.invoke(false);
			}
			return;
		}

		// When a request with the same code is already pending, this one returns without calling
		// its own callback; that callback only hears a result if it is the one stored.
		if (ActivityCompat.checkSelfPermission(getContext(), request.getPermission()) != PackageManager.PERMISSION_GRANTED) {
			//permission is not granted
			if (pendingPermissionRequests.containsKey(request.getRequestCode())) {
				/**
				 * Request for same permission is currently pending
				 **/
				return;
			}

			// A request without a callback is asked for, but no answer waits for it.
			if (callback != null) {
				pendingPermissionRequests.put(request.getRequestCode(), callback);
			}
			Log.v(TAG_ChatFragment, "Requesting permission results for code " + request.getRequestCode());
			//noinspection NullableProblems
			requestPermissions(new String[]{request.getPermission()}, request.getRequestCode());
		} else if (callback != null) {
			// A permission that is already granted is answered true at once, without involving the
			// system dialog.
			callback.invoke(true);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		// Removing the entry means each stored callback is invoked at most once; results for codes
		// that are not stored, such as requests made without a callback, are ignored.
		Function1<Boolean, Unit> callback = pendingPermissionRequests.remove(requestCode);

		if (callback != null) {
			// Each request asks for exactly one permission, so only the first result counts; an
			// empty result array, as when the dialog is cancelled, counts as denied.
			boolean permitted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
			Log.v(TAG_ChatFragment, "Got permission results for code "+requestCode+": "+permitted);
			callback.invoke(permitted);
		}
	}

	//===================================================
	// Rect conversation Recycler for Chat items.
    //===================================================
	private ChatRecyclerAdapter chatAdapter;
	/**
	 * Recreated on each refreshView and set to null by clearChat; every user checks it for null
	 * because delegate calls can arrive before the view exists or after it is gone.
	 */
	private RecyclerView chatRecycler;
    private ChatScrollHandler chatScrollHandler;

	/**
	 * Order matters here: the scroll handler must exist before the first history load, because
	 * onHistoryResults scrolls through it, and chatAdapter must be assigned before loadMoreItems,
	 * which returns early when it is null.
	 */
	private void initChatRecycler(View rootView) {

		chatRecycler = rootView.findViewById(R.id.chatRecyclerView);

		ChatLayoutManager linearLayoutManager = new ChatLayoutManager(getContext());
        // Stacking from the end keeps short conversations against the bottom of the list, next to
        // the input area.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setAutoMeasureEnabled(false);
		chatRecycler.setLayoutManager(linearLayoutManager);

		setChatRecyclerItemAnimator();

		chatRecycler.setHasFixedSize(false);

		// Called when the user drags at the oldest visible item; the current history offset
		// becomes the start index of the next page.
		chatScrollHandler = new ChatScrollHandler(chatRecycler, (chronologistDisplay)-> {
			Log.d("history", "loadNext: try to load more history items from index " +nextHistoryBlockPosition+
					" will get page from [size(end) - from] item in history ");

			// A negative offset means an earlier load returned nothing, so no further page is
			// requested.
			if (nextHistoryBlockPosition > -1)
                loadMoreItems(nextHistoryBlockPosition);
			else {
                Log.d("history", "can't load more items: no more history to load");
			}
		});

        // When DatestampDisplay is enabled, the adapter shows sticky date headers using the layout
        // from the elements UI provider's datestamp override; otherwise a plain chat adapter is
        // used.
        chatAdapter = configurationProvider.isEnabled("DatestampDisplay", UiConfigurations.FeaturesDefaults.isEnabled("DatestampDisplay")) ?
                new StickyHeaderChatAdapter(new MyUIElementController(getContext())).
                        setDatestampHeaderLayout(chatUiProvider.getChatElementsUIProvider().getOverrideFactory().datestampInfo().getLayoutRes()) :
                new ChatRecyclerAdapter(new MyUIElementController(getContext()));

        Log.d("history", "firstLoad, from 0");
        // The first page always starts at offset 0; when no history handler is set, this call
        // reports the chat as ready at once.
        loadMoreItems(0);
		chatRecycler.setAdapter(chatAdapter);

        boolean chatScrollerIsEnabled = configurationProvider.isEnabled("ChatScroller",
                UiConfigurations.FeaturesDefaults.isEnabled("ChatScroller"));
		if (chatScrollerIsEnabled) {
            // The optional scroll-down control is inflated from the layout of the UI provider's
            // auto-scroller override and added to the root view.
            chatScrollHandler.attachScrollerView(rootView, chatUiProvider.getOverrideFactory().autoScrollerInfo().getLayoutRes());
		}

	}
	
    public boolean isReady(){
        // True only after the delegate exists and the first history load has finished.
        return chatDelegate != null && chatDelegate.getCanDelegate();
    }
	
	private void setChatRecyclerItemAnimator() {
		SimpleItemAnimator animator = (SimpleItemAnimator) chatRecycler.getItemAnimator();
		if (animator != null) {
			// Turning off change animations and zeroing remove, change and move durations makes
			// list changes appear at once rather than animate.
			animator.setSupportsChangeAnimations(false);
            //prevent flickering when those 3 events occurs at the same time, maybe need to remove this
			animator.setRemoveDuration(0);
			animator.setChangeDuration(0);
			animator.setMoveDuration(0);
		}
	}
	
	//===================================================
	// ChatDelegate setup + communication with ChatClient.
	//===================================================

	private ChatHandler chatHandler = null;
	/**
	 * Created in the constructor through getChatDelegate and set to null in onDestroy.
	 */
	private ChatUIDelegate chatDelegate = null;

	private boolean isOffline = false;

	/**
	 * Gives list items access to the fragment's configuration and UI providers and forwards their
	 * events and string lookups to the chat handler. Without a chat handler, events are dropped
	 * and string lookups return an empty string.
	 */
	public class MyUIElementController implements UIElementController {

        private WeakReference<Context> context;

        MyUIElementController(@Nullable Context context) {
            // The context is held weakly; getDatestampFormatFactory passes whatever the reference
            // holds at call time, which can be null after the context is released.
            this.context = UtilityMethodsKt.weakRef(context);
        }

        @Override
        public boolean isEnabled(@NonNull String feature, boolean defaultValue) {
            return configurationProvider.isEnabled(feature, defaultValue);
        }

        @NonNull
        @Override
        public StyleConfig getTextStyleConfig() {
            return configurationProvider.textStyle();
        }

        @NonNull
        @Override
        public TimestampStyle getTimestampStyle() {
            return configurationProvider.timeStampStyle();
        }

        @NotNull
        @Override
        public DatestampFormatFactory getDatestampFormatFactory() {
            return configurationProvider.datestampFormatFactory(context.get());
        }

        @NonNull
        @Override
        public FeedbackConfiguration getFeedbackConfiguration() {
            return configurationProvider.getFeedbackConfig().getFeedbackConfig();
        }

        @NotNull
        @Override
        public ChatElementsUIProvider getElementUIProvider() {
            return chatUiProvider.getChatElementsUIProvider();
        }

        @Override
        public void handleEvent(@NonNull String name, @NonNull Event event) {
            if (chatHandler != null)
                chatHandler.handleEvent(name, event);
        }

        @Override
        public String provide(String input) {
            return chatHandler != null ? chatHandler.provide(input) : "";
        }

        @NonNull
        @Override
        public String provide(@NonNull String id, @NonNull String... parameters) {
            return chatHandler != null ? chatHandler.provide(id, parameters) : "";
        }

        @Override
        public int getReadmoreThreshold(int sourceLength) {
            // Returns the threshold when the text reaches it and 0 otherwise. With a threshold of
            // 300, a 500-character text gives 300 and a 120-character text gives 0.
            int threshold = configurationProvider.getReadmoreThreshold();
            return sourceLength >= threshold ? threshold : 0;
        }
    }

	/****
	 *
	 * Load history items starting at index 'from'.
	 * Will not load if there is no more history to load or
	 * already waiting for the previous loading query to be finished
	 *
	 */

	private synchronized void loadMoreItems(final int from) {

		// The history offset counts items already placed from history, starting at 0 and set to -1
		// once a load returns nothing. A load is refused when there is no more history, no
		// adapter, or a load already in flight, so pages never overlap.
		if (nextHistoryBlockPosition < 0 || chatAdapter == null  || chatAdapter.isLoading()) {
		    Log.d("history", "can't load more items: " + (nextHistoryBlockPosition < 0 ? "no more history to load" : "loading is in progress"));
			return;
        }

        Log.d("history", "load more items from "+from);

        // Only the load that finds the list empty reports the chat as ready, so later page loads
        // triggered by scrolling do not repeat the ready event.
        final boolean notifyLoaded = chatAdapter.getItemCount() == 0;

		if (historyHandler == null) {
		    // Without a history handler there is nothing to load; an empty list is reported ready
		    // with firstLoad true, which is the same value an empty history gives.
		    if (notifyLoaded)
                notifyChatReady(true);

			return;
		}

		// The loading flag blocks further requests until onHistoryResults clears it; the result
		// callback may run on any thread, so results are posted back to the main handler.
		chatAdapter.setLoading(true);

		// A count of -1 is passed for the page size, leaving the size to the history handler,
		// whose first-load amount is set in setHistoryLoader.
		historyHandler.loadChatHistory(from, -1, new HistoryCompletion() {
            @Override
            public void onComplete(final List<? extends ChatElement> result) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onHistoryResults(new ArrayList<>(result), from, notifyLoaded);
                    }
                });
            }
        });
    }

    private void onHistoryResults(List<ChatElement> result, int from, boolean notifyLoaded) {

		// Results that arrive after the view was torn down are discarded; the loading flag is then
		// never cleared, but the adapter that held it is already gone.
		if ((getContext() == null) || chatAdapter == null) {
            return;
        }

		chatAdapter.setLoading(false);

        int historySize = result == null ? 0 : result.size();

        if (historySize == 0)
            nextHistoryBlockPosition = -1; //there's no more history.
        else {

            // When the page is placed at the adapter's insertion position, an observer scrolls to
            // the last item after the next insertion and removes itself, so it fires only once.
            if (from == chatAdapter.getInsertionPosition()) {
                //from is similar to current chat position. scroll to chat end afterwards.
                chatAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onItemRangeInserted(int positionStart, int itemCount) {
                        chatAdapter.unregisterAdapterDataObserver(this);
                        chatScrollHandler.scrollTo(chatAdapter.getItemCount() - 1, false);
                    }
                });
            }

            // For example, an offset of 0 and a page of 20 items gives 20, so the next
            // scroll-triggered load starts from 20.
            nextHistoryBlockPosition += historySize;
            Log.d("history", "loadMoreItems: nextHistoryBlockPosition = "+nextHistoryBlockPosition);

            chatAdapter.addItems(result);
        }

        // The first load reports firstLoad true only when history was empty, so the chat handler
        // can tell a new conversation from a restored one.
        if (notifyLoaded)
            notifyChatReady(historySize == 0);
    }

    private void notifyChatReady(final boolean firstLoad) {

		// Before the view exists, the ready call is stored and onViewCreated runs it; only one
		// call is kept, so a later one replaces an earlier one.
		if (getView() != null) {
            onChatReady(firstLoad);
        } else {
            onViewLoaded = new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    onChatReady(firstLoad);
                    return null;
                }
            };
        }
    }

    private void onChatReady(final boolean firstLoad) {

		// Setting this flag is what lets postMessage post and lets the delegate report that it can
		// delegate.
		isLoaded = true;
        // The external listener gets the chat handler's scope, or UnknownScope when no handler is
        // set; the chat handler itself gets the firstLoad flag instead.
        if (eventListener != null && eventListener.get() != null)
            eventListener.get().handleEvent("state", new StateEvent("chat_window_loaded",
                    chatHandler != null ? chatHandler.getScope() : StatementScope.UnknownScope));

        if (chatHandler != null) {
            chatHandler.handleEvent("state", new StateEvent("chat_window_loaded", firstLoad));
        }
    }

    /**
     * Synchronized on the fragment, so elements injected from several threads are added one at a
     * time.
     */
    private synchronized void addElementToChat(ChatElement chatStatement) {
		Log.d(TAG_ChatFragment, ":addElementToChat: "+ UtilityMethodsKt.log(chatStatement.getContent(),100));

		// The adapter returns -1 when it did not add the element; in that case nothing is
		// registered, counted, scrolled or read aloud.
		int pos = chatAdapter != null ? chatAdapter.addElement(chatStatement) : -1;

        Log.d(TAG_ChatFragment, ":addElementToChat: element added at "+pos);

		if (pos == -1) {
			return;
		}

		// Elements that react to notifications are registered on the dispatcher, so they receive
		// later component and chat notifications.
		if (chatStatement instanceof Notifiable) {
			notifier.register((Notifiable) chatStatement);
		}

        // A stored element is now both displayed and part of history, so the offset grows by one
        // and the next page starts past it; this is skipped once history is exhausted (offset -1).
        if (chatStatement instanceof StorableChatElement && ((StorableChatElement)chatStatement).isStorageReady() && nextHistoryBlockPosition >= 0) {
            ++nextHistoryBlockPosition;
        }

		if (chatScrollHandler != null) {
		    chatScrollHandler.scrollTo(pos, false);
        }

		// The text-to-speech component, when present, reads each newly added element.
		if (ttsCmp != null) {
			ttsCmp.read(chatStatement);
		}
    }

	/**
	 * Holds the fragment weakly; every call becomes a no-op once the fragment has been collected.
	 */
	private static class ChatUIDelegate implements ChatDelegate {

		/**
		 * Weak, so chat logic holding this delegate does not keep a destroyed fragment in memory.
		 */
		private WeakReference<NRConversationFragment> chatUI;

		ChatUIDelegate(NRConversationFragment chatFragment) {
			chatUI = new WeakReference<>(chatFragment);
		}

		private NRConversationFragment getChatUI() {
			return chatUI.get();
		}

        @Override
        public boolean getCanDelegate() {
            NRConversationFragment chatUI = getChatUI();
            // Delegation is possible only while the fragment is reachable and its first history
            // load has finished.
            return chatUI != null && chatUI.isLoaded;
        }

        @Override
		public Pair<ViewModelProvider, LifecycleOwner> getViewModelProvider() {
			NRConversationFragment chatUI = getChatUI();
			FragmentActivity activity = chatUI != null ? chatUI.getActivity() : null;

			//noinspection ConstantConditions
			return activity != null ? new Pair<>(ViewModelProviders.of(activity), chatUI) : null;
		}
		
		@Override
		public void notify(@NotNull Notification notification) {

			NRConversationFragment chatUI = getChatUI();
			if (chatUI != null) {
				Log.d(TAG_ChatFragment, "notify: " + notification.getNotification());
				// Delivered through the fragment's dispatcher, so every registered element and
				// component receives it.
				chatUI.notifier.notify(notification);
			}
		}

		@Override
		public void setWaiting(boolean waiting) {
			NRConversationFragment chatUI = getChatUI();
			if (chatUI != null) {
				// Adds or removes a loading row at the end of the list.
				chatUI.showLoading(waiting);
			}
		}

        @Override
		public void updateCmp(@NotNull String cmpType, @Nullable Map<String, ?> map) {

			// With map data, only the five listed component types are created or updated; any
			// other type, including chatBarCmp, is ignored here.
			switch (cmpType){

				case "chatInputCmp": case "queueBarCmp": case "liveTypingCmp": case "uploadsCmp": case "VoiceConversation":

                    NRConversationFragment chatUI = getChatUI();
                    if (chatUI != null) {
                        // The map is used only when the component is first created; no data object
                        // is passed, so an existing component is simply re-enabled.
                        chatUI.updateCmp(cmpType, null, map);
                    }
                    break;
            }
		}


		@Override
		public void updateCmp(@NotNull String cmpType, @Nullable Object cmpData) {

            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null) {
				// Forwards any type; createCmp returns null for types it does not know, and
				// updateCmp then logs and returns.
				chatUI.updateCmp(cmpType, cmpData, null);
            }
		}

		@Override
		public void removeCmp(@NotNull String cmpType, boolean onlyHide) {

			switch (cmpType){

				// Covers the six component types the fragment can create; others are ignored.
				case "queueBarCmp": case "liveTypingCmp": case "chatBarCmp": case "uploadsCmp": case "VoiceConversation":
				case "chatInputCmp":
                    NRConversationFragment chatUI = getChatUI();
                    if (chatUI != null) {
						chatUI.removeCmp(cmpType, onlyHide);
                    }
                    break;
			}
		}

		@Override
		public void injectElement(@NonNull ChatElement element) {

            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null) {
				chatUI.addElementToChat(element);
            }
        }

		@Override
		@Nullable
		public Long injectOptions(@Nullable List<? extends QuickOption> options, @NotNull ChatStatement chatStatement) {

			NRConversationFragment chatUI = getChatUI();
			if (chatUI != null && options != null) {
				// Quick options are wrapped with the statement they answer; the returned element
				// timestamp lets the caller remove them later with removeElement(long). Null
				// options or a missing fragment return null and add nothing.
				QuickOptionsElement statement = new QuickOptionsElement(options, chatStatement);
				chatUI.addElementToChat(statement);
				return statement.timestamp();
			}

			return null;
		}

		@Override
		public void removeElement(long timestamp) {

            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null) {
				chatUI.removeElement(timestamp);
            }
		}

		@Override
		public void removeElement(String id) {

            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null) {
				chatUI.removeElement(id);
            }
		}

		@Override
		public void removeElements(@NotNull Function1<? super ChatElement, Boolean> predicate) {

			ChatRecyclerAdapter chatAdapter;
			NRConversationFragment chatUI = getChatUI();

			// Assigns the adapter while checking it, so removal runs only when both the fragment
			// and its list still exist.
			if (chatUI != null && (chatAdapter= chatUI.chatAdapter) != null) {
				chatAdapter.removeByPredicate(predicate);
			}
		}

		@Override
		public boolean showFragment(@NonNull Fragment fragment, boolean addToBackStack, @Nullable @AnimatorRes Integer[] animations) {
			
			NRConversationFragment chatUI = getChatUI();
			if (chatUI == null) return false;
			
			// The keyboard is hidden before any checks, so it is dismissed even when the fragment
			// cannot then be shown.
			UtilityMethodsKt.hideKeyboard(chatUI.getContext(), chatUI.getView());
			
			FragmentManager fm = chatUI.getFragmentManager();
			
			// Without its view the fragment has no container to show the new one in.
			if (fm == null || chatUI.getView() == null) return false;

			// The simple class name is both the fragment tag and the back-stack name;
			// removeFragment pops by that same name, so two fragments of one class share a name.
			String tag = fragment.getClass().getSimpleName();

            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            if (animations != null) {

                // Only arrays of two (enter, exit) or four (with pop enter and pop exit) are
                // applied; any other length shows the fragment without custom animations.
                if (animations.length == 2) {
                    fragmentTransaction.setCustomAnimations(animations[0], animations[1]);
                } else if (animations.length == 4){
                    fragmentTransaction.setCustomAnimations(animations[0], animations[1], animations[2], animations[3]);
                }
            }

			// The new fragment is added to the same container view that holds this one.
			int containerId = chatUI.getFragmentContainer();

			try {

				fragmentTransaction.add(containerId, fragment, tag);
				if (addToBackStack) {
					fragmentTransaction.addToBackStack(tag);
				}

				// commit throws IllegalStateException after the activity has saved its state; that
				// case is reported as false instead of crashing.
				fragmentTransaction.commit();
				return true;
				
			} catch (IllegalStateException e) {
				Log.e(tag, "!!! Unable to present fragment");
				return false;
			}
		}

		@Override
		public void removeFragment(@NonNull Fragment fragment) {
			NRConversationFragment chatUI = getChatUI();
			FragmentManager fm = chatUI != null ? chatUI.getFragmentManager() : null;
			if (fm != null) {
				// Pops back to and including the entry named by the class name, so it only affects
				// fragments shown with addToBackStack true.
				fm.popBackStack(fragment.getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
		
		@Override
		public void updateStatus(long statementTimestamp, int status) {
			NRConversationFragment chatUI = getChatUI();
            if (chatUI != null){
				chatUI.updateElementStatus(statementTimestamp, status);
            }
		}

		@Override
		public void updateElement(long statementTimestamp, @Nullable ChatStatement chatStatement) {
			// Converts the statement to an element through the factory and then applies the
			// timestamp-based update.
			updateElement(statementTimestamp, ChatElementFactory.create(chatStatement));
        }

		@Override
        public void updateElement(long statementTimestamp, @Nullable ChatElement chatElement) {
			
			NRConversationFragment chatUI = getChatUI();
			if (chatUI != null) {
				Log.v(TAG_ChatFragment, "updateElement: got chatElement " + chatElement);
				chatUI.updateChatElement(statementTimestamp, chatElement);

		    }

        }

        @Override
        public void updateElement(@NotNull String id, @Nullable ChatElement chatElement) {

            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null) {
                Log.v(TAG_ChatFragment, "updateElement: got chatElement " + chatElement);
                chatUI.updateChatElement(id, chatElement);

            }
        }
    }
	
	/**
	 * Changes the status on the stored element and then pushes it back through the adapter so its
	 * row redraws.
	 */
	@Deprecated
	public void updateElementStatus(long timestamp, Integer status) {
		try {
			// Throws ClassCastException when the element at that timestamp is not a content
			// element; that exception is printed and the update is skipped.
			ContentChatElement element = chatAdapter != null ? ((ContentChatElement)chatAdapter.getElement(timestamp)) : null;
			if (element != null) {
                element.setStatus(status);
                updateChatElement(timestamp, element);
			} else {
				Log.w(TAG_ChatFragment, "updateElementStatus: element was not found");
			}

		} catch (ClassCastException ex) {
			ex.printStackTrace();
		}
	}

	@Deprecated
	public void updateChatElement(long statementTimestamp, @Nullable ChatElement chatElement) {
		
		if (chatAdapter != null) {
			chatAdapter.updateElement(statementTimestamp, chatElement);
        }
    }

    public void updateChatElement(String id, @Nullable ChatElement chatElement) {

        if (chatAdapter != null) {
            chatAdapter.updateElement(id, chatElement);
        }
    }


	private void removeFromChat(int position, @Nullable Integer removingType) {

	    if (chatAdapter != null) {
	        chatAdapter.removeElement(position, removingType);
	    }
	}

	@Deprecated
	public void removeElement(long timestamp) {

	    if (chatAdapter != null) {
			chatAdapter.removeElement(timestamp);
		}
	}

    public void removeElement(String id) {

        if (chatAdapter != null) {
			chatAdapter.removeElement(id);
		}
    }

	/**
	 * Posting to the recycler runs the refresh on the UI thread, so it can be called from
	 * configuration callbacks on any thread.
	 */
	public void refresh() {
	    if (chatAdapter != null){
            chatRecycler.post(() -> chatAdapter.notifyDataSetChanged());
        }
	}

	//=============
	// Loading Progress view
	//=============
	
	/**
	 * add an element to the chat content in order to show loading.
	 * 
	 * @param  showLoading is it should show loading or remove it
	 */
	
	public void showLoading(boolean showLoading) {

		// The loading row is placed at the current end of the list, and scrollTo clamps that index
		// to the last item, so the list stays scrolled to the bottom.
		if (chatAdapter == null){
			return;
        }

	    int insertionIndex = chatAdapter.getItemCount();
        chatAdapter.setLoading(showLoading, insertionIndex);

        if (chatScrollHandler!=null) {
            chatScrollHandler.scrollTo(insertionIndex, false);
        }
	}

	//===================================================
	// String resources helper
	//===================================================
	private static String getString(Context context, String alternative, int resId, String... formatArgs){
		
		// Without a context the alternative text is returned directly.
		if (context == null) {
			return alternative;
		}
		
        // The resource id is used only when the lookup by alternative returns null and the id is
        // not -1; a missing resource falls back to the alternative, while a null lookup with id -1
        // returns null.
        String result = UtilityMethodsKt.getStringResource(context, alternative, formatArgs);
        
        try {
        	if (result == null && resId != -1) {
        		result = context.getResources().getString(resId);
        	}
        	return result;
        } catch (Resources.NotFoundException ex) {
        	return alternative;
        }
	}

	
	@NonNull
	public ChatDelegate getChatDelegate(){ 
		// Lazy creation keeps one delegate per fragment; after onDestroy it is null, and a later
		// call would create a new one.
		if (chatDelegate == null) {
			chatDelegate = new ChatUIDelegate(this);
		}
		return chatDelegate;
	}

	@Override
	public void setRetainInstance(boolean retain) {
		super.setRetainInstance(retain);
	}

	public void postMessage(@NonNull final ChatStatement chatStatement){

		// Posting before a chat handler is set is a programming error and throws; posting before
		// load is reported to the handler as an error event and dropped.
		if (chatHandler == null) {
			Log.e(TAG_ChatFragment, "Trying to insert messages before chatHandler applied to chat");
			throw new IllegalStateException("Message was posted to chat while ChatHandler has not been applied yet");
	    }

		if (!isLoaded) {
			NRError error = new NRError("statement_error", "illegal_state_error", "Can't inject requests while chat is not loaded");
			chatHandler.handleEvent("error", new ErrorEvent(error));
			Log.e(TAG_ChatFragment, "Trying to insert messages before load");
			return;
		}

		// Only the statement's text is sent on, wrapped as a new outgoing statement.
		chatHandler.post(new OutgoingStatement(chatStatement.getText()));
	}

	//===================
	// CHAT CMP Handler
	//===================
    private Function0<Unit> onViewLoaded;
    /**
     * Forwards component events, such as those from the uploads component, to the chat handler
     * under the event's own type as name.
     */
    private Function1<CmpEvent, Unit> cmpListener = event -> {
		chatHandler.handleEvent(event.getType(), event);
		return null;
	};

    /**
     * One dispatcher connects the receiver, notifiable chat elements and components; clearServices
     * clears it on destroy.
     */
    private NotificationsDispatcher notifier = new NotificationsDispatcher();

    /**
     * Holds at most one component per type name, created lazily by updateCmp.
     */
    private Map<String, ChatComponent<?>> chatCmps = new HashMap<>();


	@Override
	public void onAttach(Context context) {

		super.onAttach(context);

		// The listener, if set and still reachable, learns that the fragment now has a context.
		EventListener eventListener = UtilityMethodsKt.get(this.eventListener);
		if (eventListener != null) {
			eventListener.handleEvent("state", new StateEvent("context_attached_to_chat_window", context));
		}

	}

	private void clearServices() {

		// Clearing the soft reference stops later state and error events from reaching the
		// listener.
		if (eventListener != null) {
		    eventListener.clear();
        }

		// The history handler is dropped, so loadMoreItems treats later loads as having no
		// history.
		if (historyHandler != null) {
			historyHandler.clear();
			historyHandler = null;
		}

        if (receiver != null) {
			notifier.unregister(receiver);
			receiver.clear();
        }

        notifier.clear();
		// Releases the read-alter provider, so TTS components created afterwards read text
		// unchanged.
		ttsReadAlterProvider.clear();

	}

    private void clearChat() {

	    if (chatScrollHandler != null) {
	        // Removes the scroll and layout listeners from the recycler before the adapter is
	        // detached.
	        chatScrollHandler.destruct();
        }

	    if (chatRecycler != null) {
	        chatRecycler.setAdapter(null);
        }
        chatAdapter = null;

        // Every component is cleared before the map is emptied, so each can release its own views
        // and resources.
        ComponentKt.forAll(chatCmps, (ChatComponent<?> cmp) -> {
            cmp.clear();
            return null;});

        chatCmps.clear();

    }

    @Override
	public void onDestroy() {

		// The detached event is sent before clearServices, because clearing releases the listener
		// reference.
		Log.v(TAG_ChatFragment, ":onDestroy: " + getActivity().isFinishing());
        EventListener eventListener = UtilityMethodsKt.get(this.eventListener);
        if (eventListener != null) {
            eventListener.handleEvent("state", new StateEvent("chat_window_detached"));
        }

	    clearServices();
	    clearChat();
		chatHandler = null;
		// After this the fragment no longer answers delegate calls; pending permission callbacks
		// are dropped without being invoked.
		chatDelegate = null;

		pendingPermissionRequests.clear();
		super.onDestroy();

        Log.v(TAG_ChatFragment, ":onDestroy: 2");

    }

	@Override
	public void onStop() {

		Activity activity = getActivity();
		Context context = getContext();

		// The stop counts as an end of chat when the fragment is being removed, its activity is
		// finishing, or there is no context.
		boolean isFinishing = isRemoving() || (activity != null && activity.isFinishing()) || context == null;

		Log.v(TAG_ChatFragment, "onStop1 isFinishing = " + isFinishing);

		if (!isFinishing) {
            // A temporary stop only pauses components; they stay in the map for when the fragment
            // comes back.
            ComponentKt.forAll(chatCmps, (ChatComponent<?> cmp) -> {
                cmp.pause();
                return null;
            });
		} else {
			//noinspection ConstantConditions
			UtilityMethodsKt.hideKeyboard(context, getView());
			// The chat end is announced on the bus, synchronously, for other listeners and through
			// the dispatcher for registered elements and components.
			NotificationBus.INSTANCE.notifySync(context, "on_chat_end");
			notifier.notify(new Notification("on_chat_end"));
		}

		super.onStop();
	}

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView =  inflater.inflate(R.layout.fragment_nrconversation, container, false);

        // Without a UI provider, only the bare layout is returned and no list, history load or
        // receiver is set up.
        if (chatUiProvider == null) {
            Log.e("conversationFragment", "chatUiProvider is null");
            return rootView;
        }

        refreshView(rootView);

        return rootView;
    }
    
    /**
     * Each call builds a new adapter, scroll handler and receiver and starts a new first history
     * load; a null root falls back to the current view.
     */
    public void refreshView(@Nullable View rootView) {
        if (rootView == null) {
            rootView = getView();
        }

        // The background image is applied only when the UI provider supplies one; otherwise the
        // layout's default stays.
        final Drawable background = chatUiProvider.getChatBackground();
        if (background != null) {
            final ImageView backView = rootView.findViewById(R.id.fragment_conversation_background);
            backView.setImageDrawable(background);
        }

        initChatRecycler(rootView);
        registerNotifications();
    }

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Runs a ready callback deferred by notifyChatReady once, now that the view exists.
		if (onViewLoaded != null) {
			onViewLoaded.invoke();
			onViewLoaded = null;
		}
	}

	public void onError(@NonNull NRError error) {
		// Errors go to the external listener only while it is set and still reachable.
		if (eventListener != null && eventListener.get() != null)
			eventListener.get().handleEvent("error", new ErrorEvent(error));
	}

	public void setChatHandler(@Nullable ChatHandler chatHandler) { this.chatHandler = chatHandler; }

    private ChatHistoryHandler historyHandler;

    public void setHistoryLoader(@Nullable HistoryLoader historyLoader, @Nullable Integer firstLoadAmount) {

        // A new history handler replaces any earlier one; it must be set before the view is
        // created for the first load to use it.
        historyHandler = new ChatHistoryHandler(historyLoader);
        historyHandler.setFirstLoadAmount(firstLoadAmount);
    }

    //===================================================
	// Class helper methods
	//===================================================
	
	private int getFragmentContainer () {
		// Uses the id of the view that contains this fragment's view as the container for
		// fragments shown through the delegate.
		return ((ViewGroup)getView().getParent()).getId();
	}
	
	//===================================================
	// Handle chat components
	//===================================================

	private void removeCmp(String cmpType, boolean onlyHide) {

        ChatComponent<?> cmp = chatCmps.get(cmpType);

		if (cmp != null) {

			// Hiding keeps the component in the map, so a later update re-enables the same
			// instance.
			if (onlyHide) {
                cmp.enable(false);

			} else {

                // Only a component with a view is taken out of its parent and out of the map; a
                // component without a view is cleared but stays in the map.
                if (cmp.getView() != null) {
                    UItilityKt.removeViewFromParent(cmp.getView());
                    chatCmps.remove(cmpType);
                }

                cmp.clear();
			}
		}

	}

	@NonNull
	private UIProvider getCmpUiProvider(String cmpType) {

		// Any type other than queue, typing or uploads maps to the chat bar provider.
		switch (cmpType) {
			case "queueBarCmp": return chatUiProvider.getQueueCmpUIProvider();
			case "liveTypingCmp": return chatUiProvider.getTypingUIProvider();
			case "uploadsCmp": return chatUiProvider.getUploadsCmpUIProvider();
			default: return chatUiProvider.getChatBarCmpUiProvider();
        }
    }

    private void updateCmp(String cmpType, @Nullable Object cmpData, @Nullable Map<String, ?> map) {

        // Components are created on first use, stored and connected to the dispatcher; an existing
        // one is reused with the map ignored.
        ChatComponent cmp = chatCmps.get(cmpType);

        if (cmp == null) {
            cmp = createCmp(cmpType, map);

            if (cmp == null) {
                Log.w(TAG_ChatFragment, "got enabling of not supported component: "+cmpType);
                return;
            } else {
                chatCmps.put(cmpType, cmp);
                connectCmpToNotifier(cmp);
            }
        }

        // Every update enables the component, so updating a component hidden by removeCmp shows it
        // again.
        cmp.enable(true);

        // Chat bar data is replaced by a copy whose end action asks first; null data only enables
        // the component.
        if (cmpData instanceof ChatbarData) {
            cmpData = askBeforeEndChat((ChatbarData) cmpData);
        }

        if (cmpData != null) {
            cmp.update(cmpData);
        }
    }

	private EndChatDialogCmpAdapter endChatDialog;

	/**
	 * The chat bar's end action first shows the end-chat dialog; its positive button ends the chat.
	 * A copy is passed on, so the handler's stored data keeps its own end action.
	 */
	private ChatbarData askBeforeEndChat(ChatbarData data) {
		// Without an end action there is nothing to confirm, so the data is passed through as is.
		Function0<Unit> endChat = data.getOnEndChat();
		if (endChat == null) return data;

		ChatbarData asking = new ChatbarData();
		asking.merge(data);
		asking.setOnEndChat(() -> {
			// The dialog is created once and reused; each tap sets the latest end action on it
			// before showing it.
			if (endChatDialog == null) {
				endChatDialog = chatUiProvider.getEndChatDialogCmpUIProvider().create(getContext(), endChat);
			}
			endChatDialog.setOnEndChat(endChat);
			endChatDialog.enable(true);
			return Unit.INSTANCE;
		});
		return asking;
	}

	private void connectCmpToNotifier(ChatComponent<?> cmp) {
		// A component's own notifiable, if any, receives notifications; setting the dispatcher
		// also lets the component send them.
		Notifiable notifiable = cmp.getNotifier();
		if (notifiable != null) {
			notifier.register(notifiable);
		}
		cmp.setNoticeDispatcher(notifier);
	}

	private ChatComponent createCmp(String cmpType, @Nullable Map<String, ?> map) {

	    // With no context the component cannot be created; the caller then logs the type as
	    // unsupported and returns.
	    if (getContext() == null) {
			Log.e(TAG_ChatFragment, "!!! failed to create "+cmpType+" component, activity had died.");
			return null;
		}

        switch (cmpType) {

            case "queueBarCmp": {
				return attachCmpToChat(chatUiProvider.getQueueCmpUIProvider().create(getContext()), chatUiProvider.getQueueCmpUIProvider());
			}

			case "uploadsCmp": {
				UploadsCmpAdapter uploadsCmpAdapter = chatUiProvider.getUploadsCmpUIProvider().create(getContext());
				// Uploads is the only portable component given the event listener, so its events
				// reach the chat handler.
				uploadsCmpAdapter.setListener(cmpListener);
				return attachCmpToChat(uploadsCmpAdapter, chatUiProvider.getUploadsCmpUIProvider());
			}

			case "liveTypingCmp": {
				TypingUIAdapter typingUIAdapter = chatUiProvider.getTypingUIProvider().create(getContext());
				return attachCmpToChat(typingUIAdapter, chatUiProvider.getTypingUIProvider());
			}

			case "chatBarCmp": {

				ViewGroup view = getContainerView();
				// The chat bar is added directly to the fragment's root view.
				return view == null ? null : attachCmp(view, chatUiProvider.getChatBarCmpUiProvider().internal_getChatBarComponent(view.getContext()));
			}

			case "chatInputCmp": {

				// The input component goes into the conversation container instead of the floating
				// area; without a view it is not created, and null is returned.
				ViewGroup view = getContainerView(false);
				ChatInputUIProvider chatInputUIProvider = chatUiProvider.getChatInputUIProvider();

				ChatInputViewProvider chatInput = chatInputUIProvider.getOverrideFactory().create(getContext());
				chatInput.setSendCmpFactory(chatInputUIProvider.getSendCmpUIProvider().getOverrideFactory());

				ChatInputComponent ci = view == null ? null : new ChatInputComponent(chatInput, this);
				if (ci != null)
					ci.setSnackView((TextView) getContainerView().findViewById(R.id.custom_snack_msg));

				return attachCmp(view, ci);
			}

			case "VoiceConversation": {
				return createTTSCmp();
			}

			default:
				return null;
		}

    }

	/**
	 * Points to the live text-to-speech component; its clear() sets this back to null, so
	 * addElementToChat stops reading once the component is cleared.
	 */
	private TTSCmp ttsCmp = null;

	private ChatComponent createTTSCmp(){

		TTSEngine engine = new TTSEngine(getContext());

        TTSConfig ttsConfig = configurationProvider.getTtsConfig();
        // Later changes to TTS properties are forwarded to the component as a name/property pair,
        // while it is not cleared.
        ttsConfig.onPropChanged((name, property) -> {
            if (ttsCmp != null) {
                ttsCmp.update(new Pair<>(name, property));
            }
            return null;
        });

		ttsCmp = new TTSCmp(engine) {

			@Override
			public void clear() {
				super.clear();
				ttsCmp = null;
			}

            @Override
            public void onReady() {
                // The configuration is applied only once the engine reports ready.
                setConfig(ttsConfig);
            }
        };

		// The read-alter hook is attached only when a provider is present when the component is
		// created.
		if (ttsReadAlterProvider.get() != null) {

            ttsCmp.setReadAlter(new Function2<ReadRequest, Function1<? super ReadRequest, Unit>, Unit>() {
                @Override
                public Unit invoke(ReadRequest readRequest, Function1<? super ReadRequest, Unit> callback) {

                    try {
                        // The provider is read again for each request; if it throws, or has been
                        // released so that get() returns null, the request is passed on unchanged
                        // and read as is.
                        ttsReadAlterProvider.get().alter(readRequest, callback);
                    } catch (Exception ex) {
                        Log.e(TAG_ChatFragment, "Error while altering TTS read text:");
						ex.printStackTrace();
						callback.invoke(readRequest);
					}
					return null;
                }
            });
        }

		return ttsCmp;
	}

    private ChatComponent attachCmpToChat(PortableCmpAdapter adapter, UIProvider uiProvider) {

        // A position in chat of -1 places the component in the floating area; any other value
        // places it in the conversation container.
        ViewGroup view = getContainerView(adapter.getPositionInChat() == -1);
        ChatComponent comp = view == null ? null : attachCmp(view, adapter);

        // The provider's configure hook runs on the adapter even when no container was found.
        uiProvider.getConfigure().invoke(adapter);

        return comp;
    }

    @Nullable
    private ViewGroup getContainerView(boolean forFloating) {

        ViewGroup view = getContainerView();
        // Returns the floating area or the conversation container inside the root, or null when
        // the fragment has no view or context.
        return view != null ? view.findViewById(forFloating ? R.id.floating_cmp : R.id.conversation_container) : null;
    }

    @Nullable
    private ViewGroup getContainerView() {

        View view = getView();
        if (view == null || getContext() == null) {
            Log.w(TAG_ChatFragment, "Fragment view or context is null, can't create get fragment container view.");
            return null;
        }
		return (ViewGroup) view;
	}


    private <T extends ChatComponent> T attachCmp(ViewGroup viewLevel, ChatComponent<?> adapter) {
        // The component is added only when there is a container, but it is returned either way.
        if (viewLevel != null)
            ComponentKt.addView(viewLevel, adapter);
        return (T) adapter;
	}

	private static class ConfigurationUpdateListener implements ConfigurationLoaded {

		private WeakReference<NRConversationFragment> chatUI;

		ConfigurationUpdateListener(NRConversationFragment chatUI) {
            this.chatUI= new WeakReference<>(chatUI);
		}

		@Override
		public void onComplete(DataStructure<Boolean> result) {

			// Refreshes only when the configuration load reports success, the data being
			// Boolean.TRUE, and the fragment is still reachable.
			if (result != null && result.getData() == Boolean.TRUE && chatUI.get() != null) {
				chatUI.get().refresh();
            }
		}
	}

	private class ChatLayoutManager extends LinearLayoutManager {

        /**
         * Set by the image-load refresh and reset after the next completed layout, so it triggers
         * one adjustment.
         */
        boolean scrollOnNextLayout = false;

        ChatLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            // Turning off predictive animations keeps layout passes simple, in line with the
            // near-zero item animations.
            return false;
        }

        @Override
        public void onLayoutCompleted(RecyclerView.State state) {

            super.onLayoutCompleted(state);

            // After a refresh, if the item under the recycler's bottom edge is the last one, the
            // list scrolls by how far that item extends past the edge.
            if (scrollOnNextLayout) {

                scrollOnNextLayout = false;
                Log.d("scrolling", "ChatLayoutManager:onLayoutCompleted: scrolling to chat end");

                final int recyclerBottom = chatRecycler.getBottom();
				final View bottomChild = chatRecycler.findChildViewUnder(chatRecycler.getLeft(), recyclerBottom);

				if (bottomChild != null && chatRecycler.getChildLayoutPosition(bottomChild) == chatAdapter.getItemCount() - 1) {
					// For example, with the recycler bottom at 1000, a child bottom of 980,
					// padding 10, margin 8 and recycler bottom padding 12, the total is 1010 and
					// the list scrolls 10 pixels.
					final int childBottom = bottomChild.getBottom() + bottomChild.getPaddingBottom()
							+ ((ViewGroup.MarginLayoutParams) bottomChild.getLayoutParams()).bottomMargin
							+ chatRecycler.getPaddingBottom();

                    chatRecycler.smoothScrollBy(0, childBottom - recyclerBottom);
                }
            }
        }
    }

    /**
     * Keeps the list scrolled to the newest item, loads older history when the user drags at the
     * oldest edge, and drives the optional scroll-down control. It holds the recycler weakly, so
     * each entry point returns when it is gone.
     */
    private static class ChatScrollHandler extends RecyclerView.OnScrollListener implements View.OnLayoutChangeListener {

        private ChatScrollDownView chatScrollDownView;
        /**
         * A target position still waiting to be fully shown; onScrolled finishes the scroll and
         * then resets it to null.
         */
        private Integer scrollingPos = null;
        /**
         * True means older items sit at index 0, at the top, so history loads when dragging at the
         * first item; false means they sit at the last index.
         */
        private boolean chronologistDisplay = true;
        private WeakReference<RecyclerView> recyclerRef;
        private ItemsLoader loader;

        interface ItemsLoader {

            void loadNext(boolean chronologist);
        }

        ChatScrollHandler(@NonNull RecyclerView recyclerView, ItemsLoader loader) {

            recyclerRef = new WeakReference<>(recyclerView);
            this.loader = loader;

            recyclerView.addOnScrollListener(this);
            recyclerView.addOnLayoutChangeListener(this);
        }

        public ChatScrollHandler(@NonNull RecyclerView recyclerView, ItemsLoader loader, boolean chronologistDisplay) {
            this(recyclerView, loader);
            this.chronologistDisplay = chronologistDisplay;
        }

        void scrollTo(int position, boolean isSmooth) {

            RecyclerView recyclerView = recyclerRef.get();
            if (recyclerView == null || recyclerView.getAdapter() == null) {
                return;
            }

            int itemCount = recyclerView.getAdapter().getItemCount();
            // Positions are clamped to the last item; for example, with 5 items a request for 7
            // scrolls to 4, and with no items the position becomes -1 and nothing happens.
            if (position >= itemCount) {
                position = itemCount - 1;
            }

            if (position >= 0) {

                scrollingPos = position;
                if (isSmooth) {
                    recyclerView.smoothScrollToPosition(scrollingPos);
                } else {
                    recyclerView.scrollToPosition(scrollingPos);
                }
            }
        }

        @Override
        public void onScrollStateChanged(@NotNull RecyclerView rv, int newState) {

            super.onScrollStateChanged(rv, newState);

            if (rv.getAdapter() == null || rv.getAdapter().getItemCount() == 0) {
                return;
            }

            // History loads only when a drag starts while the oldest item is the edge visible item
            // and is flush with the edge; dragging anywhere else does nothing.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING && rv.getLayoutManager() != null) {

                LinearLayoutManager llm = (LinearLayoutManager) rv.getLayoutManager();

                int pos = getEdgePosition(llm);
                int edgePos = chronologistDisplay ? 0 : llm.getItemCount()-1;

                View view = llm.findViewByPosition(pos);

                int recyclerBound = chronologistDisplay ? 0 : rv.getBottom();
                // When the edge item has no view, its bound counts as flush, so loading can still
                // start.
                int viewBound = view == null ? recyclerBound : (chronologistDisplay ? view.getTop() : view.getBottom());

                if ((viewBound == recyclerBound) && (pos == edgePos)) {
                    loader.loadNext(chronologistDisplay);
                }
            }
        }

        private int getEdgePosition(LinearLayoutManager llm) {
            return chronologistDisplay ? llm.findFirstVisibleItemPosition() : llm.findLastVisibleItemPosition();
        }

        @Override
        public synchronized void onScrolled(@NotNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // The scroll-down control is told about vertical movement or a pending programmatic
            // scroll, but not about purely horizontal scrolls.
            if (chatScrollDownView != null && (dy != 0 || scrollingPos != null)) {
                chatScrollDownView.onScrolled(recyclerView, dx, dy);
            }

            if (scrollingPos != null) {

                // Once the target row is bound, the list scrolls a further full item height plus
                // paddings and margins so the row's bottom comes into view; until then it keeps
                // scrolling to the position.
                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(scrollingPos);
                if (holder != null) {

                    View view = holder.itemView;
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

                    int byY = view.getHeight() + view.getPaddingBottom()
                            + view.getPaddingTop() + layoutParams.bottomMargin + layoutParams.topMargin;

                    recyclerView.scrollBy(dx, byY);
                    scrollingPos = null;
                } else {
                    recyclerView.scrollToPosition(scrollingPos);
                }
            }
        }

        private Runnable bottomScrollRunnable = new Runnable() {
            @Override
            public void run() {

                RecyclerView recyclerView = recyclerRef.get();
                if (recyclerView == null || recyclerView.getAdapter() == null) {
                    return;
                }

                // Scrolls by the last item's bottom when its row is bound, otherwise falls back to
                // scrolling to its position.
                int lastPosition = recyclerView.getAdapter().getItemCount() - 1;
                if (lastPosition >= 0) {

                    Log.v("scrolling", "onLayoutChange: scrollTo view in position: " + lastPosition);

                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(lastPosition);
                    if (holder != null) {

                        scrollingPos = null;
                        Log.v("scrolling", "onLayoutChange: view is on recycler, scrolling to its bottom "+holder.itemView.getBottom());
                        recyclerView.scrollBy(0, holder.itemView.getBottom());

                    } else {
                        Log.v("scrolling", "onLayoutChange: view is not in recycler, scrolling to its position"+lastPosition);
                        scrollTo(lastPosition, false);
                    }
                }
            }
        };

        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            RecyclerView recyclerView = recyclerRef.get();
            if (recyclerView == null) {
                return;
            }

            // Triggered when the list's bottom edge moves up, as when the keyboard opens, or on
            // its first layout (old bottom 0).
            if (bottom < oldBottom || oldBottom == 0) {
                //chatRecycler changed size.
                //In case the view is the last in the chat - verify it is scrolled to the end.
                recyclerView.removeCallbacks(bottomScrollRunnable);
                recyclerView.postDelayed(bottomScrollRunnable, 100);
            }
        }

         void attachScrollerView(View root, int scrollerView) {

            RecyclerView recyclerView = recyclerRef.get();
            if (recyclerView == null || recyclerView.getLayoutManager() == null) {
                return;
            }

            // Inflated against the root for its layout parameters but not attached there, then
            // added explicitly at the end.
            View view = LayoutInflater.from(root.getContext()).inflate(scrollerView, (ViewGroup) root, false);

            chatScrollDownView = new ChatScrollDownView(view, (LinearLayoutManager) recyclerView.getLayoutManager(),
                    new ScrollableView() {

                       @Override
                       public void scrollToEnd() {
                           // The control's scroll-to-end reuses the same bottom scroll the layout
                           // listener uses; scroll-to-start does nothing.
                           bottomScrollRunnable.run();
                       }

                       @Override
                       public void scrollToStart() {

                       }
                   });

           ((ViewGroup)root).addView(view);
        }

        void destruct() {
            // Detaches both listeners registered in the constructor and drops the recycler
            // reference, after which scrollTo and the other entry points return early.
            recyclerRef.get().removeOnScrollListener(this);
            recyclerRef.get().removeOnLayoutChangeListener(this);
            recyclerRef.clear();
        }

	}

	/**************************
	 ***    History load     **
	 **************************/

	private int nextHistoryBlockPosition = 0;

}
