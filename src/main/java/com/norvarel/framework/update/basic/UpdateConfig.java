package com.norvarel.framework.update.basic;

/**
 * Base of the update builders; UpdateBuilder holds the settings.
 */
public class UpdateConfig {
}
