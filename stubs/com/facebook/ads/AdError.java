// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): an ad error.
package com.facebook.ads;

public class AdError {
}
