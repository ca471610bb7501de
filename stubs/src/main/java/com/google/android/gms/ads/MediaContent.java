// Stand-in for Google Mobile Ads' MediaContent (the media of a native ad): a type only.
package com.google.android.gms.ads;

public interface MediaContent {
}
