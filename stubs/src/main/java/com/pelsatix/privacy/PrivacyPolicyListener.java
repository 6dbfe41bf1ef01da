// Stand-in for the outside privacy-policy dialog service: the answer callback of its dialog.
package com.pelsatix.privacy;

public interface PrivacyPolicyListener {
    void onAgree();

    void onDisagree();
}
