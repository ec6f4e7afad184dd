// Stand-in for the old ad SDK's ad request: an ad service that can't be had here. It asks for
// nothing.
package com.google.ads;

public class AdRequest {
}
