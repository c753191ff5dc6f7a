package com.brideno.core.api.modules.response;

import java.util.List;

/**
 * The customer's favourites: {"responses": [{"videoId": 101, "sourceVideoId": 0}, ...]}.
 */
public class FavouritesResponse {

    public List<BrowseResponse> responses;
}
