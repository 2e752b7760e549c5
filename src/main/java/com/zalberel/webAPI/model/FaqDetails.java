/*
 * One FAQ entry, made of its question text and its answer text.
 */
package com.zalberel.webAPI.model;

public class FaqDetails {
    public String question;
    public String answer;
}
