/*
 * Reports a string's length as the number of bytes in its UTF-8 encoding, supplying the execute
 * step of its parent length operation under the name "strLengthBytes".
 */
package com.ali.expressions.operation;

import java.io.UnsupportedEncodingException;

public class StrLengthBytesOperation extends AbstractStringLengthOperation {

  private static final long serialVersionUID = -5129687393926261679L;

  public StrLengthBytesOperation() {
    super();
  }

  public StrLengthBytesOperation(StrLengthBytesOperation copyFrom) throws InstantiationException {
    super(copyFrom);
  }

  public static String getOperatorString() {
    return "strLengthBytes";
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ali.expressions.operation.AbstractStringLengthOperation#execute(java .lang.String)
   */
  @Override
  public int execute(String input) {
    try {
      // "é" counts 2 here though its char length is 1; the catch falls back to the char count.
      return input.getBytes("utf-8").length;
    } catch (UnsupportedEncodingException e) {
      // shouldn't happen but test defensively
      return input.length();
    }
  }

}
