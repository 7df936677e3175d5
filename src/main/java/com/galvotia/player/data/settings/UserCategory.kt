package com.galvotia.player.data.settings

/**
 * Categoria criada manualmente pelo usuário (ex.: "Esportes"). Os [items]
 * são chaves de canal no formato "accountId:...".
 *
 * [accountId] = dono da categoria. null = legado; o dono é então deduzido
 * dos itens (ver [ownerAccountId]).
 */
data class UserCategory(
    val id: String,
    val name: String,
    val items: List<String>,
    val accountId: String? = null
) {
    /** Conta que "possui" a categoria: o dono, ou (legado) a conta do primeiro item que tiver uma. */
    fun ownerAccountId(): String? = accountId ?: items.firstNotNullOfOrNull { key ->
        key.substringBefore(':', "").takeIf { it.isNotEmpty() }
    }
}
