/*
 * Carries the media results of a server reply in a package-access list with no accessor.
 */
package com.evdavia.app.network.response;

import com.evdavia.app.model.Media;

import java.util.List;

public class MediaResponseData {

    List<Media> results;

}
