/*
 * Wraps each blocking UrcClient call in a SynchronousTask and passes it, with the caller's
 * response and error listeners, to the inherited asyncExecute. Each task builds a new UrcClient
 * from getContext() when it runs, so requests share no client state. Arguments are captured as
 * final locals and read only inside doTask, so a null operator, location or box fails when the
 * task runs rather than when the request method is called. Write calls use Void tasks that return
 * null.
 */
package com.welrozo.urc.restclient;

import android.content.Context;
import android.os.Handler;

import com.welrozo.restclient.AsyncRESTClient;
import com.welrozo.restclient.RESTException;

import java.util.List;

public class AsyncUrcClient extends AsyncRESTClient {

	public AsyncUrcClient(Context context, Handler handler) {
		super(context, handler);
	}

	/**
	 * request sub-location list, if input parameter null, get top level list
	 * @param top
	 * @param listener
	 * @param errorListener
	 */
	public void requestSublocationList(final Location top, OnResponseListener listener, OnErrorListener errorListener) {

		asyncExecute(new AsyncRESTClient.SynchronousTask<ListResult<Location>>() {

			@Override
			public ListResult<Location> doTask() throws RESTException {
				UrcClient client = new UrcClient(getContext());
				return client.getSubLocationList(top);
			}
		}, listener, errorListener);
	}
	
	/**
	 * The province list is the top level of the location tree, requested with a null parent.
	 */
	public void requestProvinceList(OnResponseListener listener, OnErrorListener errorListener) {

		requestSublocationList(null, listener, errorListener);
	}

	/**
	 * Fetches every set-top box with no operator or location filter.
	 */
	public void requestAllSetTopBoxList(OnResponseListener listener, OnErrorListener errorListener) {

		asyncExecute(new AsyncRESTClient.SynchronousTask<ListResult<SetTopBox>>() {

			@Override
			public ListResult<SetTopBox> doTask() throws RESTException {
				UrcClient client = new UrcClient(getContext());
				return client.getAllSetTopBoxList();
			}
		}, listener, errorListener);
	}
	
	/**
	 * Filters boxes by operator.getId(), read when the task runs.
	 */
	public void requestSetTopBoxListByOperator(final Operator operator, OnResponseListener listener, OnErrorListener errorListener) {

		asyncExecute(new AsyncRESTClient.SynchronousTask<ListResult<SetTopBox>>() {

			@Override
			public ListResult<SetTopBox> doTask() throws RESTException {
				UrcClient client = new UrcClient(getContext());
				return client.getSetTopBoxList(operator.getId());
			}
		}, listener, errorListener);
	}

	/**
	 * Operators are looked up by location.getId(), not by the location code.
	 */
	public void requestOperatorListByLocation(final Location location, OnResponseListener listener, OnErrorListener errorListener) {

		asyncExecute(new AsyncRESTClient.SynchronousTask<ListResult<Operator>>() {

			@Override
			public ListResult<Operator> doTask() throws RESTException {
				UrcClient client = new UrcClient(getContext());
				return client.getOperatorList(location.getId());
			}
		}, listener, errorListener);
	}
	
	/**
	 * Mappings are requested per operator id. requestUserPidMapping instead fetches the user's own
	 * set.
	 */
	public void requestPidMappingByOperator(final Operator operator, OnResponseListener listener, OnErrorListener errorListener) {

		asyncExecute(new AsyncRESTClient.SynchronousTask<ListResult<PidMapping>>() {

			@Override
			public ListResult<PidMapping> doTask() throws RESTException {
				UrcClient client = new UrcClient(getContext());
				return client.getPidMappingList(operator.getId());
			}
		}, listener, errorListener);
	}
	
	/**
	 * The IR key codes for one box come back as Key objects, requested by the box id.
	 */
	public void requestIRCodeListBySetTopBox(final SetTopBox stb, OnResponseListener listener, OnErrorListener errorListener) {

		asyncExecute(new AsyncRESTClient.SynchronousTask<ListResult<Key>>() {

			@Override
			public ListResult<Key> doTask() throws RESTException {
				UrcClient client = new UrcClient(getContext());
				return client.getIRCodeList(stb.getId());
			}
		}, listener, errorListener);
	}
	
	/**
	 * Reads the mappings stored for the current user, with no operator argument.
	 * postUserPidMapping writes them back.
	 */
	public void requestUserPidMapping(OnResponseListener listener, OnErrorListener errorListener) {

		asyncExecute(new AsyncRESTClient.SynchronousTask<ListResult<PidMapping>>() {

			@Override
			public ListResult<PidMapping> doTask() throws RESTException {
				UrcClient client = new UrcClient(getContext());
				return client.getUserPidMapping();
			}
		}, listener, errorListener);
	}
	
	/**
	 * The list is not copied here; the task passes the same reference to updateUserPidMapping.
	 */
	public void postUserPidMapping(final List<PidMapping> mappings, OnResponseListener listener, OnErrorListener errorListener) {

		asyncExecute(new AsyncRESTClient.SynchronousTask<Void>() {

			@Override
			public Void doTask() throws RESTException {
				UrcClient client = new UrcClient(getContext());
				client.updateUserPidMapping(mappings);
				return null;
			}
		}, listener, errorListener);
	}
	
	/**
	 * Registers the device; the listener receives the persisted UrcOAuthToken.
	 */
	public void requestToken(OnResponseListener listener, OnErrorListener errorListener) {

		asyncExecute(new AsyncRESTClient.SynchronousTask<UrcOAuthToken>() {

			@Override
			public UrcOAuthToken doTask() throws RESTException {
				UrcClient client = new UrcClient(getContext());
				return client.deviceCreate();
			}
		}, listener, errorListener);
	}
	
	/**
	 * The int city code is forwarded unchanged, and the listener receives a ListResult of
	 * Location.
	 */
	public void requestLocationByBaiduCityCode(final int city_code, OnResponseListener listener, OnErrorListener errorListener) {

		asyncExecute(new AsyncRESTClient.SynchronousTask<ListResult<Location>>() {

			@Override
			public ListResult<Location> doTask() throws RESTException {
				UrcClient client = new UrcClient(getContext());
				return client.getLocationByBaiduCityCode(city_code);
			}
		}, listener, errorListener);
	}
	
	/**
	 * Sends a failure report. The Void task gives the listener a null result.
	 */
	public void feedbackConfigurationFailure(final FeedbackInfo info, OnResponseListener listener, OnErrorListener errorListener) {

		asyncExecute(new AsyncRESTClient.SynchronousTask<Void>() {

			@Override
			public Void doTask() throws RESTException {
				UrcClient client = new UrcClient(getContext());
				client.feedbackConfigurationFailure(info);
				return null;
			}
		}, listener, errorListener);
	}
	
	/**
	 * Pushes the configured user's ids and community. The listener receives null.
	 */
	public void updateConfiguratedUser(final ConfiguratedUserInfo info, OnResponseListener listener, OnErrorListener errorListener) {

		asyncExecute(new AsyncRESTClient.SynchronousTask<Void>() {

			@Override
			public Void doTask() throws RESTException {
				UrcClient client = new UrcClient(getContext());
				client.updateConfiguratedUser(info);
				return null;
			}
		}, listener, errorListener);
	}
	
	/**
	 * Uploads the whole action list in one call. The listener receives null.
	 */
	public void postUpdateUserActionInfo(final List<UserActionInfo> infoList, OnResponseListener listener, OnErrorListener errorListener) {

		asyncExecute(new AsyncRESTClient.SynchronousTask<Void>() {

			@Override
			public Void doTask() throws RESTException {
				UrcClient client = new UrcClient(getContext());
				client.updateUserActionInfo(infoList);
				return null;
			}
		}, listener, errorListener);
	}
}
