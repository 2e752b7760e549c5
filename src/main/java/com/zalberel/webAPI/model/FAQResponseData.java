/*
 * FAQ payload: a deletion flag held as an int, and the question-and-answer list.
 */
package com.zalberel.webAPI.model;

import java.util.ArrayList;

public class FAQResponseData {
    public int isDeleted;
    public ArrayList<FaqDetails> faqDetails;
}
