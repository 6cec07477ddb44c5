package com.brarerio.flutter_nim_plugin.entity;

/**
 * Fields read from the JSON form of a media message attachment.
 */
public class MessageAttachmentEntity {

    /**
     * Gson fills fields by matching names. Absent keys leave null or zero.
     */
    String ext;
    String name;
    String md5;
    int w;
    String thumbPath;
    int size;
    boolean forceUpload;
    int dur;
    int h;
    String sen;
    String thumbUrl;
    String path;
    String url;
}
