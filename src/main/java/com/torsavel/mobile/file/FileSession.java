/*
 * Empty class; TransferManager keeps one field and a string-keyed map of this type.
 */
package com.torsavel.mobile.file;

public class FileSession {
}
