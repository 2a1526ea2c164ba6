/*
 * Unchecked exception for failed or empty external model HTTP replies.
 */
package com.renrevik.nekomusume.common.ai.http

class ExternalAiHttpException(message: String) : RuntimeException(message)
