// Stand-in for the Pangle mediation SDK interface MediationAdDislike: only the members this app calls.
package com.bytedance.sdk.openadsdk.mediation.ad;

public interface MediationAdDislike {

    void showDislikeDialog();

    void setDislikeCallback(IMediationDislikeCallback callback);
}
