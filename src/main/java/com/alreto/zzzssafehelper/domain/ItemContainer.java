/*
 * Wraps a nested mutable Item record made of an id, an integer type, and text for title, content,
 * url, image and thumbnail; the outer class holds no state and only serves as its namespace.
 */
package com.alreto.zzzssafehelper.domain;

public class ItemContainer {
    /**
     * Strings start null and id and type start at zero until set; type and image have setters but
     * no getters here, so this class lets callers write them but not read them back.
     */
    public static class Item {
        private long id;
        private int type;

        private String title;
        private String content;
        private String url;
        private String image;

        public String getUrl() {
            return url;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setImage(String image) {
            this.image = image;
        }

        private String thumbnail;


        public long getId() {
            return id;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }

}
