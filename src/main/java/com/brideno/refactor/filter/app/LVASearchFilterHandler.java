/*
 * Fixes the generic search filter handler to Video items, adding nothing else.
 */
package com.brideno.refactor.filter.app;

import com.brideno.core.Video;
import com.brideno.refactor.filter.lib.SearchFilterHandler;

public class LVASearchFilterHandler extends SearchFilterHandler<Video> {}
