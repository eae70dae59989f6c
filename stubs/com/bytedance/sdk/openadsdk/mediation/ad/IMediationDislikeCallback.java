// Stand-in for the Pangle mediation SDK interface IMediationDislikeCallback: only the members this app calls.
package com.bytedance.sdk.openadsdk.mediation.ad;

public interface IMediationDislikeCallback {

    void onSelected(int position, String value);

    void onCancel();

    void onShow();
}
