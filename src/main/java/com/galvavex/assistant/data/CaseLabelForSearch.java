/*
 * Adds nothing to CaseLabel.Data; it is a separate type with identical fields.
 */
package com.galvavex.assistant.data;

public class CaseLabelForSearch extends CaseLabel.Data {
}
