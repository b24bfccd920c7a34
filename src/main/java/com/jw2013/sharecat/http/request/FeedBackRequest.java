package com.jw2013.sharecat.http.request;

import java.util.List;

/**
 * A feedback text and the addresses of its uploaded screenshots.
 */
public class FeedBackRequest {
    public String feedback;
    public List<String> screenshotUrls;
}
