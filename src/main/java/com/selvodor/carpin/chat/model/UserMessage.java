/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.selvodor.carpin.chat.model;

public class UserMessage {
}
