/*
 * Declares an empty class with no fields, methods or state.
 */
package com.dalvator.common.platform.http

class NoData
