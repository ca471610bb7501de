// Stand-in for Play Core's ReviewInfo. The stand-in review request always fails, so nothing makes one.
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
