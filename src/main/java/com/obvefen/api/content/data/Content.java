package com.obvefen.api.content.data;

/**
 * A piece of content served by ObveFen.
 */
public interface Content {
}
