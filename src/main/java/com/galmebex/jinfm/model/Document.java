package com.galmebex.jinfm.model;

/**
 * An article (the text of an episode) as ResponseParser.parseDocument reads it: id, title, the
 * plain and the HTML full text, and the author when the response names one.
 */
public class Document {
    private int id;
    private String title;
    private String fulltext;
    private String fulltextHtml;
    private AuthorBean author;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFulltext() {
        return fulltext;
    }

    public void setFulltext(String fulltext) {
        this.fulltext = fulltext;
    }

    public String getFulltextHtml() {
        return fulltextHtml;
    }

    public void setFulltextHtml(String fulltextHtml) {
        this.fulltextHtml = fulltextHtml;
    }

    /**
     * Null when the response had no author.
     */
    public AuthorBean getAuthor() {
        return author;
    }

    public void setAuthor(AuthorBean author) {
        this.author = author;
    }

    public static class AuthorBean {
        private final int id;
        private final String title;

        public AuthorBean(int id, String title) {
            this.id = id;
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
