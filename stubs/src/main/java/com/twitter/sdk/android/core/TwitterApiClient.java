// Stand-in for Twitter Kit's TwitterApiClient (com.twitter.sdk.android.core): its media upload fails.
package com.twitter.sdk.android.core;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.models.Media;
import com.twitter.sdk.android.core.services.MediaService;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Response;

public class TwitterApiClient {
	static final String FAIL_MSG = "Twitter Kit not available";

	TwitterApiClient() {}

	public MediaService getMediaService() {
		return new MediaService() {
			@Override
			public Call<Media> upload(RequestBody media, RequestBody mediaData, RequestBody additionalOwners) {
				// Unlike Twitter Kit, this upload never reaches a server, and its call always
				// fails.
				return new FailedCall<Media>();
			}
		};
	}

	// A call that fails without reaching any server; enqueue reports the failure on the main Looper.
	static class FailedCall<T> implements Call<T> {
		private boolean m_Executed = false;
		private boolean m_Canceled = false;

		@Override
		public Response<T> execute() throws IOException {
			// A repeated execute or enqueue is not refused here, unlike Retrofit, which throws
			// IllegalStateException.
			m_Executed = true;
			throw new IOException(FAIL_MSG);
		}

		@Override
		public void enqueue(final retrofit2.Callback<T> callback) {
			m_Executed = true;
			final Call<T> call = this;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onFailure(call, new IOException(FAIL_MSG));
				}
			});
		}

		@Override
		public boolean isExecuted() {
			return m_Executed;
		}

		@Override
		public void cancel() {
			m_Canceled = true;
		}

		@Override
		public boolean isCanceled() {
			return m_Canceled;
		}

		@Override
		public Call<T> clone() {
			return new FailedCall<T>();
		}

		@Override
		public Request request() {
			throw new UnsupportedOperationException(FAIL_MSG);
		}

		@Override
		public Timeout timeout() {
			return Timeout.NONE;
		}
	}
}
