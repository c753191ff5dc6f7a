package com.brideno.core.api.modules.response;

import java.util.List;

/**
 * The customer's watchlist: {"responses": [{"videoId": 103, "sourceVideoId": 0}, ...]}.
 */
public class WatchlistResponse {

    public List<BrowseResponse> responses;
}
