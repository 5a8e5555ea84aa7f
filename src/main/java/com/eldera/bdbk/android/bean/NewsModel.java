package com.eldera.bdbk.android.bean;

/**
 * One news row. The list caches are written with Gson and read back by these field names
 * (id, type_id, images, title, author, lookNum, url), so the names stay as they are. Every field
 * starts as "" because Gson leaves out null fields and the cache reader needs every key.
 */
public class NewsModel {
    //id
    private String id = "";
    //分类id
    private String type_id = "";
    //缩略图,多张用逗号分隔
    private String images = "";
    //标题
    private String title = "";
    //作者
    private String author = "";
    //阅读数 ("ad" 表示广告)
    private String lookNum = "";
    //详情地址
    private String url = "";

    public NewsModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getLookNum() {
        return lookNum;
    }

    public void setLookNum(String lookNum) {
        this.lookNum = lookNum;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
