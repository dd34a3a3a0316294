package com.norvarel.open.biz.login.repository;

/**
 * The same answer as ApiResponse, under the name the login screens use.
 */
public class ApiResponse2<T> extends ApiResponse<T> {
}
