/*
 * Checks getMedleyImage for the "backgrounds" data source. The image is expected to be the first
 * entity that has an image_url, skipping the empty first entity, and the request must keep
 * type=image and add count=1000.
 */
package com.alvefen.news.network.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MedleyImageTest extends LocalServerTest {

    @Test
    public void imageIsTheFirstOfUpToAThousandEntitiesThatHasOne() throws Exception {
        configure("{'name':'backgrounds','baseUrl':'@/medley/images.json?type=image'}", "");
        serve("/medley/images.json", "{'entities':[{},{'image_url':'@/bg1.jpg'},{'image_url':'@/bg2.jpg'}]}");
        load();

        assertEquals(url("/bg1.jpg"), mappingManager.getMedleyImage("backgrounds", null).toBlocking().single());
        String request = requested("/medley");
        assertTrue(request, request.contains("count=1000") && request.contains("type=image"));
    }
}
