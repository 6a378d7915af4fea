// Stand-in for the AWS Android SDK's Cognito credentials (com.amazonaws.auth.CognitoCachingCredentialsProvider):
// keeps the identity pool and region; the S3 stand-in needs no signed requests.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

public class CognitoCachingCredentialsProvider {
    final Context context;
    final String identityPoolId;
    final Regions region;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        this.context = context.getApplicationContext();
        this.identityPoolId = identityPoolId;
        this.region = region;
    }
}
