// Stand-in for the AWS Android SDK's S3 client (com.amazonaws.services.s3.AmazonS3Client): S3 is replaced by
// the rider backend replacement, which serves "<bucket>/<key>" at "<server base URL>s3/".
package com.amazonaws.services.s3;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;

public class AmazonS3Client {
    final CognitoCachingCredentialsProvider credentialsProvider;
    Region region;

    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
    }

    public void setRegion(Region region) {
        this.region = region;
    }
}
