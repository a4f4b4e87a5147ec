/*
 * Logs a client in and reports the result through a listener, using either a stored username and
 * password or a Facebook session. The password path sends one validation request and stores the
 * credentials only if the returned account is active. The Facebook path opens a session, asks the
 * Graph API for the current user, looks up the matching client by Facebook ID, and then fetches
 * the full client record. The CredentialsManager holds the shared login state, so each path
 * decides which path reValidateClient takes next. onCreate must run before the other lifecycle
 * methods, because they use the UiLifecycleHelper it creates.
 */
package com.weldaza.fma.domain.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.Builder;
import com.facebook.Session.OpenRequest;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientFacebookIDResponse;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.model.ValidateLoginResponse;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetClientsRequest;
import com.weldaza.fma.server.api.xml.AsyncLoginWithFacebookRequest;
import com.weldaza.fma.server.api.xml.AsyncValidateLoginRequest;

import java.util.ArrayList;
import java.util.List;

public class ClientViewDomain extends ViewDomain {
	
	/**
	 * validationWillStart fires before each password or Facebook-ID request, but not before
	 * fetchClient. validationFinished gets a null exception on success; on failure it gets an
	 * exception with a null client, or with the inactive client.
	 */
	public interface ClientViewDomainListener {
		public void validationWillStart();
		public void validationFinished(Client client, Exception exception);
	}
	
	private static final String TAG = ClientViewDomain.class.getSimpleName();
	
	/**
	 * Only one of mActivity and mFragment is set, depending on which public constructor was used.
	 * getContext, openActiveSession and onCreate all branch on which one is non-null.
	 */
	private Activity mActivity;
	private Fragment mFragment;
	private CredentialsManager mCredentialsManager;

	/**
	 * Each of these three fields holds at most one request in flight. Starting another request of
	 * the same kind cancels the old one, and onPause cancels and clears all three.
	 */
	private AsyncValidateLoginRequest asyncValidateLoginRequest;
	private AsyncLoginWithFacebookRequest asyncLoginWithFacebookRequest;
	private AsyncGetClientsRequest asyncGetClientsRequest;

	private ClientViewDomainListener mValidateClientListener;
	
	
	private UiLifecycleHelper uiHelper;
	/**
	 * Set while a Graph "me" request is running. It stops a second request when the opened state
	 * is reported again, for example by onResume.
	 */
	private boolean isFetchingFacebook;
	
	private ClientViewDomain(CredentialsManager pCredentialsManager, ClientViewDomainListener pListener) {
		
		mCredentialsManager = pCredentialsManager;
		mValidateClientListener = pListener;
	}
	
	public ClientViewDomain(CredentialsManager pCredentialsManager, Fragment pFragment, ClientViewDomainListener pListener) {
		
		this(pCredentialsManager, pListener);
		mFragment = pFragment;
	}
	
	public ClientViewDomain(CredentialsManager pCredentialsManager, Activity pActivity, ClientViewDomainListener pListener) {
		
		this(pCredentialsManager, pListener);
		mActivity = pActivity;
	}
	
	/**
	 * After a Facebook login the username and password are set to null, so a later call goes back
	 * to the Facebook path instead of the password path.
	 */
	public void reValidateClient(){
		
		if(mCredentialsManager.getClientUsername() != null && mCredentialsManager.getClientPassword() != null){
			
			this.validateLogin(mCredentialsManager.getClientUsername(), mCredentialsManager.getClientPassword());
		}
		else{
			
			this.loginWithFacebook();
		}
	}
	
	/**
	 * On success the username and password entered here are passed on, so they are saved only if
	 * the account is active. An error goes to onLoginError.
	 */
	public void validateLogin(final String username, final String password) {
		
		if(this.asyncValidateLoginRequest != null) {
			
			this.asyncValidateLoginRequest.cancel();
		}
		this.asyncValidateLoginRequest = new AsyncValidateLoginRequest(TAG, this.mCredentialsManager, username, password);
		if(this.mValidateClientListener != null){
			this.mValidateClientListener.validationWillStart();
		}
		this.asyncValidateLoginRequest.execute(new AsyncServerRequestTask.ServerRequestTaskListener<ValidateLoginResponse>() {

			@Override
			public void onServerRequestTaskComplete(ValidateLoginResponse response, String taskTag) {
				if(LogConstants.DEBUG) {

					Log.d(TAG, "ValidateLogin response=" + response);
				}
				
				ClientViewDomain.this.asyncValidateLoginRequest = null;
				ClientViewDomain.this.onClientFetchComplete(response.getClient(), username, password);
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				if(LogConstants.DEBUG) {

					Log.d(TAG, "ValidateLogin error=" + exception);
				}
				
				ClientViewDomain.this.onLoginError(exception);
			}
		});
	}
	
	private Context getContext(){
		// Prefers the activity. Otherwise it uses the fragment's host activity, which is null
		// while the fragment is detached. It returns null when neither is set.
		return this.mActivity != null ? this.mActivity : this.mFragment != null ? this.mFragment.getActivity() : null;
	}
	
	/**
	 * An inactive client produces an ApplicationException and leaves the stored credentials
	 * unchanged, but the listener still receives that client. When fetchClient leads here, it
	 * passes back the stored username and password, which are null on the Facebook path, so they
	 * stay null.
	 */
	private void onClientFetchComplete(Client mboClient, String username, String password){
		
		Exception exception = null;
		
		if(mboClient.getInactive()) {
			
			exception = new ApplicationException(
					this.getContext().getString(R.string.dialog_inactive_login_message));
		} else {
			
			this.mCredentialsManager.setClient(mboClient);
			this.mCredentialsManager.setClientUsername(username);
			this.mCredentialsManager.setClientPassword(password);
		}
		
		if(this.mValidateClientListener != null){

			this.mValidateClientListener.validationFinished(mboClient, exception);
		}
	}
	
	/**
	 * Clears the stored client so a failed login leaves no client behind. Only an
	 * ApplicationException is wrapped in the invalid-login message, with the original kept as the
	 * cause; any other exception reaches the listener unchanged.
	 */
	private void onLoginError(Exception exception){
		
		this.asyncValidateLoginRequest = null;
		this.mCredentialsManager.setClient(null);

		if(exception instanceof ApplicationException) {
			
			exception = new ApplicationException(
					this.getContext().getString(R.string.dialog_invalid_login_message), 
					exception);
		}
		
		if(this.mValidateClientListener != null){
			
			this.mValidateClientListener.validationFinished(null, exception);
		}
	}
	
	public void loginWithFacebook() {

		// Asks for no extra permissions. allowLoginUI is true, so the session is always opened
		// here.
		this.openActiveSession(true, new ArrayList<String>(), facebookCallback);
	}
	
	/**
	 * A new session is built on each call. It is opened and made active only if a cached token was
	 * loaded or login UI is allowed; otherwise the method returns null without touching the active
	 * session.
	 */
	private Session openActiveSession(boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
		
		OpenRequest openRequest;
		if(this.mActivity != null) {
			
			openRequest = new OpenRequest(this.mActivity).setPermissions(permissions).setCallback(callback);
		} else {
			
			openRequest = new OpenRequest(this.mFragment).setPermissions(permissions).setCallback(callback);
		}
		
		Session session = new Builder(this.getContext()).build();
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
			Session.setActiveSession(session);
			session.openForRead(openRequest);
			return session;
		}
		return null;
	}
	
	/**
	 * The same callback is given to both the OpenRequest and the UiLifecycleHelper, so state
	 * changes from either source reach onSessionStateChange.
	 */
	private StatusCallback facebookCallback = new StatusCallback() {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			ClientViewDomain.this.onSessionStateChange(session, state, exception);
		}
	};
	
	/**
	 * An opened state starts one Graph "me" request unless one is already running. A closed state
	 * resets the flag so the next opening can fetch again. Other states are ignored.
	 */
	private void onSessionStateChange(final Session session, SessionState state, Exception exception) {
		
		if(state.isOpened() && !this.isFetchingFacebook) {
			
			this.isFetchingFacebook = true;
			Log.i(TAG, "Logged in...");
	
			Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
	
				@Override
		        public void onCompleted (GraphUser user, Response response) {
					
		        	ClientViewDomain.this.isFetchingFacebook = false;
					// Drops the result if another session became active while the request ran, or
					// if no user came back.
					if (session == Session.getActiveSession()) {
						
						if (user != null) {
							
							ClientViewDomain.this.loginWithFacebookUserID(user);
						}
					}   
				}
			});
			Request.executeBatchAsync(request);
		    
		} else if(state.isClosed()) {
			
			this.isFetchingFacebook = false;
			Log.i(TAG, "Logged out...");
		}
	}
	
	/**
	 * Asks the server for the client linked to the Facebook user's ID. The Facebook session is
	 * closed on every failure path, so the user is not left logged in to Facebook without a
	 * client.
	 */
	protected void loginWithFacebookUserID(final GraphUser user) {
		
		if(this.asyncLoginWithFacebookRequest != null) {
			
			this.asyncLoginWithFacebookRequest.cancel();
		}
		String userID = user.getId();
		this.asyncLoginWithFacebookRequest = new AsyncLoginWithFacebookRequest(TAG, this.mCredentialsManager, userID);
		if(this.mValidateClientListener != null){
			this.mValidateClientListener.validationWillStart();
		}
		this.asyncLoginWithFacebookRequest.execute(new AsyncServerRequestTask.ServerRequestTaskListener<ClientFacebookIDResponse>() {

			@Override
			public void onServerRequestTaskComplete(ClientFacebookIDResponse response, String taskTag) {
				
				Client mboClient;
				// A response with no Facebook client data leaves mboClient null, which sends it to
				// the invalid-user branch below.
				if(response.getClientFacebook() != null) {
					
					mboClient = response.getClientFacebook().getMBOClient();
				} else {
					
					mboClient = null;
				}
				
				// An active client is stored with null username and password, which marks the
				// login as Facebook-based. fetchClient then loads the full record before the
				// listener is told that validation has finished.
				if(response.isSuccess() && mboClient != null) {
					
					if(mboClient.getInactive()) {
						
						// deactivated account, logout of Facebook
						Session session = Session.getActiveSession();
						if (session != null && session.isOpened()) {
							
							session.closeAndClearTokenInformation();
						}
						
						Exception exception = new ApplicationException(
								ClientViewDomain.this.getContext().getString(R.string.dialog_inactive_login_message));
						
						if(ClientViewDomain.this.mValidateClientListener != null){

							ClientViewDomain.this.mValidateClientListener.validationFinished(mboClient, exception);
						}
					} else {
						
						ClientViewDomain.this.mCredentialsManager.setClient(mboClient);
						ClientViewDomain.this.mCredentialsManager.setClientUsername(null);
						ClientViewDomain.this.mCredentialsManager.setClientPassword(null);
						
						ClientViewDomain.this.fetchClient(mboClient.getId());
					}
				} else {
					
					// Reached when the response is unsuccessful or has no client. The message
					// includes the Facebook user's name, and mboClient may still be non-null if
					// only isSuccess was false.
					Session session = Session.getActiveSession();
					if (session != null && session.isOpened()) {
						
						session.closeAndClearTokenInformation();
					}
					
					Exception exception = new ApplicationException(
							ClientViewDomain.this.getContext().getString(R.string.dialog_invalid_facebook_user, user.getName()));
					
					if(ClientViewDomain.this.mValidateClientListener != null){

						ClientViewDomain.this.mValidateClientListener.validationFinished(mboClient, exception);
					}
				}
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				
				Session session = Session.getActiveSession();
				if (session != null && session.isOpened()) {
					
					session.closeAndClearTokenInformation();
				}
				
				ClientViewDomain.this.onLoginError(exception);
			}
		});
	}
	
	/**
	 * Loads one client by ID through the get-clients request. On success the result goes through
	 * onClientFetchComplete, so the inactive check also applies to Facebook logins.
	 */
	public void fetchClient(String clientID) {

		if(this.asyncGetClientsRequest != null) {
			
			this.asyncGetClientsRequest.cancel();
		}
		this.asyncGetClientsRequest = new AsyncGetClientsRequest(TAG, this.mCredentialsManager, clientID, true);
		this.asyncGetClientsRequest.execute(new AsyncServerRequestTask.ServerRequestTaskListener<GetClientsResponse>() {

			@Override
			public void onServerRequestTaskComplete(GetClientsResponse response, String taskTag) {

				if(LogConstants.DEBUG) {

					Log.d(TAG, "GetClientsRequest response=" + response);
				}
				
				ClientViewDomain.this.asyncGetClientsRequest = null;
				ClientViewDomain.this.onClientFetchComplete(response.getClient(), 
						ClientViewDomain.this.mCredentialsManager.getClientUsername(), 
						ClientViewDomain.this.mCredentialsManager.getClientPassword());
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {

				if(LogConstants.DEBUG) {

					Log.d(TAG, "GetClientsRequest error=" + exception);
				}
				ClientViewDomain.this.asyncGetClientsRequest = null;
				ClientViewDomain.this.onLoginError(exception);
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the fragment constructor, the fragment must already be attached here, or
		// getActivity returns null.
		Activity act = this.mActivity != null ? this.mActivity : this.mFragment.getActivity();
		this.uiHelper = new UiLifecycleHelper(act, this.facebookCallback);
		this.uiHelper.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy()
	{
	    super.onDestroy();
	    this.uiHelper.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    this.uiHelper.onSaveInstanceState(outState);
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

	    this.uiHelper.onActivityResult(requestCode, resultCode, data);
    }
	
	/**
	 * Replays the current open or closed state, since callbacks may have been missed while paused.
	 * isFetchingFacebook stops this from starting a duplicate "me" request.
	 */
	@Override
	public void onResume() {
		Session session = Session.getActiveSession();
	    if (session != null && (session.isOpened() || session.isClosed()) ) {
	        
	        this.onSessionStateChange(session, session.getState(), null);
	    }
		this.uiHelper.onResume();
	}
	
	@Override
	public void onPause(){
		
		// All three request kinds are cancelled and forgotten, so none is left in flight after a
		// pause.
		if(this.asyncValidateLoginRequest != null){
			this.asyncValidateLoginRequest.cancel();
			this.asyncValidateLoginRequest = null;
		}
		
		if(this.asyncLoginWithFacebookRequest != null){
			this.asyncLoginWithFacebookRequest.cancel();
			this.asyncLoginWithFacebookRequest = null;
		}
		
		if(this.asyncGetClientsRequest != null){
			this.asyncGetClientsRequest.cancel();
			this.asyncGetClientsRequest = null;
		}
		this.uiHelper.onPause();
	}
}
