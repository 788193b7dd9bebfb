/*
 * Subclass of APKVersionVo that adds no fields or methods, so it carries the same data.
 */
package com.selvivio.helper.update;

public class APKVersionAllVo extends APKVersionVo {

}
