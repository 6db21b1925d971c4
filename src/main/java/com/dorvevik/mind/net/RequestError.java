/*
 * Holds an error message. toString returns the message itself, which is null when created without
 * one.
 */
package com.dorvevik.mind.net;

public class RequestError {

  private String message;

  public RequestError() {

  }

  public RequestError(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  @Override
  public String toString() {
    return message;
  }

}
