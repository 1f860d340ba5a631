/* Stand-in for the AdMob SDK's ad request (an ad service that can't be had here). */
package com.google.ads;

public class AdRequest {
}
