// Stand-in for Play Core's ReviewManagerFactory: the in-app review cannot be had here, so a review
// request fails; launching a flow completes at once, as the real one does whatever the user did.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class ReviewManagerFactory {
	private ReviewManagerFactory() {}

	public static ReviewManager create(Context context) {
		return new ReviewManager() {
			@Override
			public Task<ReviewInfo> requestReviewFlow() {
				return Tasks.forException(new Exception("In-app review is not available."));
			}

			@Override
			public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
				return Tasks.forResult(null);
			}
		};
	}
}
