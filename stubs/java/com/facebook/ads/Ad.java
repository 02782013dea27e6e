// Stand-in for Facebook Audience Network (Ad): what every ad has.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
