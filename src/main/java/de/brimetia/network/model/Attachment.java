/*
 * Empty type without state; SchoolEntry keeps lists of it as its attachments.
 */
package de.brimetia.network.model;

public class Attachment {
}
