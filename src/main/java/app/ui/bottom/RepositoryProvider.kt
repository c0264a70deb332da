/*
 * Creates a new ResRepository on each call; FilterFragment uses it as a lazy initializer.
 */
package app.ui.bottom

import app.repository.ResRepository

object RepositoryProvider: () -> ResRepository {
    override fun invoke(): ResRepository {
        return ResRepository()
    }
}
