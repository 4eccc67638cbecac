package com.drabetro.model;

/** The tag of an image view of a picture group: the loader writes the bitmap and url into it. */
public class GroupImageTag extends ListItem {
}
