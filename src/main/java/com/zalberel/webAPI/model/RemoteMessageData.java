/*
 * Push message fields: text parts, organization, priority and sound as strings, plus an int
 * redirection that defaults to 0.
 */
package com.zalberel.webAPI.model;

public class RemoteMessageData
{
    public String body;
    public int redirection;
    public String organization;
    public String title;
    public String subtitle;
    public String bodyText;
    public String priority;
    public String content_available;
    public String OrganizationId;
    public String sound;
}
